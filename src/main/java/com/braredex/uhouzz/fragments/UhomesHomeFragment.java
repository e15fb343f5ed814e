package com.braredex.uhouzz.fragments;

import events.BaseEvent;
import events.LogoutEvent;
import events.RefreshEvent;

/**
 * Home tab of the uhomes variant: its own Weex page, with the live float window of
 * ShortVideoHomeFragment. Logout and refresh events reload it.
 */
public class UhomesHomeFragment extends ShortVideoHomeFragment {

    @Override
    public String getJsUrl() {
        return "dist/js/uhomesHome.js";
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LogoutEvent || event instanceof RefreshEvent) {
            reFreshPage();
        }
    }
}
