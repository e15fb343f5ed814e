package com.braredex.uhouzz;

/**
 * Base of the single-purpose screens (one layout, no tabs): the BaseActivity flow as it is
 * (mActivity, mApp, getLayoudId, initData, initView, firstRequest, getTitleString, ButterKnife
 * binding, EventBus registration).
 */
public abstract class SingleActivity extends BaseActivity {
}
