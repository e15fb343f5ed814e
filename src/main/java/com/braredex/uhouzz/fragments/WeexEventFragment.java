/*
 * Weex page at AppConfig.WEEX_EVENT_URL in the shared fragment_weex layout. Logout and refresh
 * events both reload it through reFreshPage, and all other events are ignored.
 */
package com.braredex.uhouzz.fragments;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;

import events.BaseEvent;
import events.EventListener;
import events.LogoutEvent;
import events.RefreshEvent;

import org.apache.weex.IWXRenderListener;

public class WeexEventFragment extends BaseWeexFragment implements IWXRenderListener, EventListener {

    @Override
    public String getJsUrl() {
        return AppConfig.WEEX_EVENT_URL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LogoutEvent) {
            reFreshPage();
        } else if (event instanceof RefreshEvent) {
            reFreshPage();
        }
    }
}
