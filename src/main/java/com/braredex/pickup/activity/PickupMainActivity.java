/*
 * Opens a Weex page whose JavaScript bundle is read from the app's assets. start builds a URL from
 * a fixed prefix and a page name, puts it in the intent as data and attaches an optional parameter
 * map. initData reads both back, and initView renders the bundle with those parameters only when
 * the URL carries the prefix. A layout listener registered in onCreate keeps the Weex instance
 * sized to the visible window area.
 */
package com.braredex.pickup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.utils.ActivityUtils;
import com.braredex.uhouzz.weexbase.AbstractWeexActivity;

import events.EventListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.utils.WXFileUtils;

public class PickupMainActivity extends AbstractWeexActivity implements EventListener {

    @BindView(R.id.poster_container)
    LinearLayout posterContainer;
    @BindView(R.id.allView)
    FrameLayout allView;

    public Uri uri;
    public static final String DIST_JS_PREFIX = "http:/dist/js/";
    private Map<String, Object> params;

    @Override
    public void firstRequest(int key) {

    }

    // Asset path is the page URL without its "http:/" scheme prefix
    private String getAssetPath() {
        // For example, "http:/dist/js/home.js" becomes "dist/js/home.js".
        return uri.toString().replace("http:/", "");
    }

    @Override
    protected int getLayoudId() {
        return R.layout.activity_wxpage;
    }

    private void updateWindowSize(View contentView) {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame leaves out areas covered by system bars or the soft keyboard, so the
        // page is sized to the space actually shown.
        int usableHeightNow = r.bottom - r.top;
        int width = r.right - r.left;
        wxInstance.setSize(width, usableHeightNow);
    }

    public String currentUrl;
    public static void start(Context context, String name, Map param){
        // A name of "home" gives "http:/dist/js/home.js", which passes the prefix check in
        // initView.
        String url = DIST_JS_PREFIX + name + ".js";
        Intent intent = new Intent(context, PickupMainActivity.class);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        if(param != null){
            // initData casts this extra back to HashMap, so callers should pass a HashMap.
            intent.putExtra("message", (Serializable) param);
        }
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        uri = intent.getData();
        if (uri != null) {
            LogUtils.v("weex加载页：" + uri.toString());
        }
        // params stays null when start was given no map.
        params = (HashMap)intent.getSerializableExtra("message");
    }

    @Override
    public void initView() {
        initWeexInstance();
        wxInstance.onActivityCreate();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContainer(allView);
        // Any URL without the prefix leaves the container empty.
        if (uri.toString().startsWith(DIST_JS_PREFIX)) {
            currentUrl = uri.toString();
            LogUtils.v( getAssetPath() + "," + uri.toString());
            renderPage(WXFileUtils.loadAsset(getAssetPath(), this), uri.toString(), params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityUtils.addActivity(this);
        super.onCreate(savedInstanceState);
        mActivity = this;
        registerLayoutListener();
    }

    @Override
    public String getTitleString() {
        return null;
    }

    public void registerLayoutListener() {
        final View contentView = this.getWindow().getDecorView();
        // This runs on every layout pass, so keyboard or rotation changes resize the page.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateWindowSize(contentView));
    }

}
