package com.braredex.uhouzz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;

import events.BaseEvent;
import events.LoginSuccessEvent;
import events.LogoutEvent;
import events.RefreshEvent;

import org.apache.weex.WXSDKInstance;

/**
 * 愿望单 tab: a Weex page. With preloading off, a page created while hidden (the ViewPager builds
 * every tab up front) is not rendered until the tab first becomes visible.
 */
public class WishListFragment extends BaseWeexFragment {

    private boolean allowPreloading = true;
    private boolean renderPending = false;

    public void setAllowPreloading(boolean allowPreloading) {
        this.allowPreloading = allowPreloading;
    }

    @Override
    public String getJsUrl() {
        return "dist/js/wishList.js";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (allowPreloading || getUserVisibleHint()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // An instance that renders nothing yet, so the lifecycle forwards of the base have one.
        renderPending = true;
        weexInstance = new WXSDKInstance(requireActivity());
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && renderPending && container != null) {
            renderPending = false;
            createWeexInstance();
        }
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LogoutEvent || event instanceof LoginSuccessEvent || event instanceof RefreshEvent) {
            if (!renderPending) {
                reFreshPage();
            }
        }
    }
}
