package com.braredex.uhouzz.fragments;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;

import events.BaseEvent;
import events.LoginSuccessEvent;
import events.LogoutEvent;
import events.RefreshEvent;

/**
 * "我的" tab: a Weex page that reloads when the login state changes or a refresh is asked for.
 */
public class MeFragment extends BaseWeexFragment {

    @Override
    public String getJsUrl() {
        return "dist/js/me.js";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LogoutEvent || event instanceof LoginSuccessEvent || event instanceof RefreshEvent) {
            reFreshPage();
        }
    }
}
