/*
 * Home screen that renders the Weex page at AppConfig.HOME_URL on top of the short-video home
 * parent and passes home parameters into it. Logout and refresh events reload the page. A
 * HomeParamsEvent is used either when it arrives on the bus or, if it was posted earlier as a
 * sticky event, once rendering succeeds. Both paths remove the sticky copy, so each event's params
 * are sent at most once.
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

import de.greenrobot.event.EventBus;

import events.BaseEvent;
import events.EventListener;
import events.HomeParamsEvent;
import events.LogoutEvent;
import events.RefreshEvent;

import java.util.Map;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;

public class HomeFragment extends ShortVideoHomeFragment implements IWXRenderListener, EventListener {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.v("进入首页");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LogoutEvent) {
            reFreshPage();
        } else if (event instanceof RefreshEvent) {
            reFreshPage();
        } else if (event instanceof HomeParamsEvent) {
            // The sticky copy is removed first, so onRenderSuccess will not send these params a
            // second time.
            EventBus.getDefault().removeStickyEvent(event);
            fireHomeParams((HomeParamsEvent) event);
        }
    }


    private void fireHomeParams(HomeParamsEvent event) {
        Map<String, Object> d = event.params;
        // Nothing is sent when params are null or empty or no Weex instance exists yet; otherwise
        // the JS page receives the map as the global event "fetchHomeParams".
        if (d != null && !d.isEmpty()) {
            if (weexInstance != null) {
                weexInstance.fireGlobalEventCallback("fetchHomeParams", d);
            }
        }
    }

    @Override
    public String getJsUrl() {
        return AppConfig.HOME_URL;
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

    private void fireStickyHomeParams() {
        HomeParamsEvent event = EventBus.getDefault().getStickyEvent(HomeParamsEvent.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            fireHomeParams(event);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        // This runs after the parent's handling, so the Weex instance exists when a
        // HomeParamsEvent posted before rendering is finally delivered.
        fireStickyHomeParams();
    }
}
