/*
 * Sets the window up, lets buildContent wrap the page container, then renders the asset named by
 * the data Uri into that container. The Weex instance follows the activity's resume, pause,
 * destroy and back. Subclasses change the layout only through buildContent.
 */
package com.braredex.uhouzz.activitys;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.utils.WXFileUtils;

/**
 * Shows a Weex page over the current screen on a transparent window. The data Uri names the page
 * ("http:/dist/js/shareCover.js" renders the asset dist/js/shareCover.js); the "message" map goes
 * to the page as its init data; isFull hides the status bar.
 */
public class TransparentActivity extends AppCompatActivity implements IWXRenderListener {

    protected WXSDKInstance wxInstance;
    protected FrameLayout pageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets the screen underneath show around the page.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getIntent().getBooleanExtra("isFull", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        pageContainer = new FrameLayout(this);
        // The subclass hook runs before rendering, so the container is already in the tree when
        // Weex adds its view.
        setContentView(buildContent(pageContainer));
        // Without a data Uri nothing renders and wxInstance stays null.
        renderPage(getIntent().getData());
    }

    /**
     * The view set as content; the page is rendered into pageContainer.
     */
    protected View buildContent(FrameLayout page) {
        return page;
    }

    private void renderPage(Uri uri) {
        if (uri == null) {
            return;
        }
        String url = uri.toString();
        // The extra must be a HashMap; any other serializable type fails this cast.
        Map<String, Object> message = (HashMap<String, Object>) getIntent().getSerializableExtra("message");
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        wxInstance = new WXSDKInstance(this);
        wxInstance.registerRenderListener(this);
        wxInstance.onActivityCreate();
        // The asset path is the Uri minus every "http:/": "http:/dist/js/shareCover.js" becomes
        // "dist/js/shareCover.js". The message is sent as a JSON string, or null.
        wxInstance.render(url, WXFileUtils.loadAsset(url.replace("http:/", ""), this), options,
                message == null ? null : JSON.toJSONString(message), WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Weex supplies its root view here, and it goes into the container set up by buildContent.
        pageContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.e("TransparentActivity", errCode + ": " + msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover the case where renderPage returned early.
        if (wxInstance != null) wxInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wxInstance != null) wxInstance.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        if (wxInstance != null) wxInstance.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Weex gets the back press first; the activity handles it only when Weex does not.
        if (wxInstance == null || !wxInstance.onActivityBack()) {
            super.onBackPressed();
        }
    }
}
