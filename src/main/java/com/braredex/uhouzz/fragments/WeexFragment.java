/*
 * Weex page at AppConfig.WEEX_FRAGMENT_URL in the fragment_weex layout. Its view, pause and
 * refresh overrides only call the parent, so every behaviour beyond the url and the layout comes
 * from BaseWeexFragment.
 */
package com.braredex.uhouzz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;

import events.BaseEvent;
import events.EventListener;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;

public class WeexFragment extends BaseWeexFragment implements IWXRenderListener, EventListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Empty on purpose by content: unlike the event fragments, logout and refresh events never
     * reload this page.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {
    }


    @Override
    public String getJsUrl() {
        return AppConfig.WEEX_FRAGMENT_URL;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        super.onRefreshSuccess(instance, width, height);
    }

}
