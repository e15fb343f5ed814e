package com.braredex.uhouzz.fragments;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;

import events.BaseEvent;
import events.LoginSuccessEvent;
import events.LogoutEvent;
import events.RefreshEvent;

import java.util.HashMap;

/**
 * 消息 tab: a Weex page. MainActivity calls onHiddenChanged itself as its tabs switch; the page
 * then gets the global event "viewappear" or "viewdisappear" (nothing is sent before the page
 * exists).
 */
public class MessageFragment extends BaseWeexFragment {

    @Override
    public String getJsUrl() {
        return "dist/js/message.js";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (weexInstance != null) {
            weexInstance.fireGlobalEventCallback(hidden ? "viewdisappear" : "viewappear", new HashMap<String, Object>());
        }
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LogoutEvent || event instanceof LoginSuccessEvent || event instanceof RefreshEvent) {
            reFreshPage();
        }
    }
}
