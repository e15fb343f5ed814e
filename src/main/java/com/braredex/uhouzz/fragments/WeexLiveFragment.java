/*
 * Weex page at AppConfig.WEEX_LIVE_URL in the fragment_weex_live layout that ignores every bus
 * event. Other code can call refreshLiveUI to ask the rendered JS page to redraw itself.
 */
package com.braredex.uhouzz.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.weexbase.BaseWeexFragment;

import events.BaseEvent;
import events.EventListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;

public class WeexLiveFragment extends BaseWeexFragment implements IWXRenderListener, EventListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Empty, so logout and refresh events leave this page as it is.
     */
    @Override
    public void onEventMainThread(BaseEvent event) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex_live;
    }

    @Override
    public String getJsUrl() {
        return AppConfig.WEEX_LIVE_URL;
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        super.onRefreshSuccess(instance, width, height);
    }


    public void refreshLiveUI() {
        LogUtils.v("MainPageFragment ------- 更新");
        // Before a Weex instance exists the call does nothing; afterwards the JS page gets the
        // global event "refreshUI" with an empty map.
        if (weexInstance != null) {
            Map<String, Object> d = new HashMap<>();
            weexInstance.fireGlobalEventCallback("refreshUI", d);
        }
    }

}
