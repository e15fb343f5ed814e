/*
 * Hosts one Weex page in an activity. The calls must run in order: initWeexInstance creates the
 * instance and registers this activity as its render listener, setContainer names the layout to
 * fill, and renderPage starts an asynchronous render. When the instance reports its root view,
 * onViewCreated swaps it into the container. Each lifecycle callback is forwarded to the instance
 * when one exists, and destroy is forwarded before the activity itself is torn down.
 */
package com.braredex.uhouzz.weexbase;

import android.view.View;
import android.widget.FrameLayout;

import com.braredex.uhouzz.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;

/**
 * 承载一个 Weex 页面的 Activity：initWeexInstance 建实例，setContainer 指定容器，
 * renderPage 渲染；渲染出的根 View 加进容器，Activity 生命周期转给实例。
 */
public abstract class AbstractWeexActivity extends BaseActivity implements IWXRenderListener {
    public WXSDKInstance wxInstance;
    private FrameLayout container;
    private View weexRoot;

    public void initWeexInstance() {
        wxInstance = new WXSDKInstance(this);
        wxInstance.registerRenderListener(this);
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * template 为 JS bundle 内容，url 作为 bundleUrl 和页面名；options 原样带给页面（可为 null）
     */
    public void renderPage(String template, String url, Map<String, Object> options) {
        // Copies the options so the added bundleUrl never alters the caller's map; a null map
        // becomes an empty one.
        Map<String, Object> opts = options == null ? new HashMap<>() : new HashMap<>(options);
        opts.put("bundleUrl", url);
        wxInstance.render(url, template, opts, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Without a container, the rendered view is dropped.
        if (container == null) {
            return;
        }
        // A re-render replaces the previous root instead of stacking a second one.
        if (weexRoot != null) {
            container.removeView(weexRoot);
        }
        weexRoot = view;
        container.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (wxInstance != null) {
            wxInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wxInstance != null) {
            wxInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wxInstance != null) {
            wxInstance.onActivityPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (wxInstance != null) {
            wxInstance.onActivityStop();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy is forwarded before super.onDestroy, which is the reverse of the other lifecycle
        // callbacks.
        if (wxInstance != null) {
            wxInstance.onActivityDestroy();
        }
        super.onDestroy();
    }
}
