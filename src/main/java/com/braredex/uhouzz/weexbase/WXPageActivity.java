/*
 * A generic activity for bundled Weex pages. openPage encodes the page name into the intent data
 * and copies params into the message extra. initData reads both back, and initView creates the
 * Weex instance, binds it to the allView container, loads the asset named by getPagePath and
 * renders it with the full uri as the bundle url. The two other static helpers just forward to
 * openPage.
 */
package com.braredex.uhouzz.weexbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.utils.WXFileUtils;

/**
 * 通用 Weex 页面。data 为 "http:/dist/js/<页面>.js"（Weex 跳转时也可能是 "http:dist/js/..."），
 * 渲染打包的 assets/dist/js/<页面>.js；extra "message"（Serializable 的 Map）作为页面参数。
 */
public class WXPageActivity extends AbstractWeexActivity {
    public static final String DIST_JS_PREFIX = "http:/dist/js/";

    private Uri uri;
    private Map<String, Object> params;

    public static void openPage(Context context, String page, Map<String, Object> params) {
        Intent intent = new Intent(context, WXPageActivity.class);
        intent.setData(Uri.parse(DIST_JS_PREFIX + page + ".js"));
        if (params != null) {
            // Copying into a HashMap makes the extra Serializable whatever Map type the caller
            // passed.
            intent.putExtra("message", new HashMap<>(params));
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPage(Activity activity, String page, HashMap params) {
        openPage(activity, page, params);
    }

    public static void open(Activity activity, String page, Map params) {
        openPage(activity, page, params);
    }

    /**
     * 当前页面的 asset 路径，如 "dist/js/home.js"
     */
    public String getPagePath() {
        if (uri == null) {
            return "";
        }
        // The scheme-specific part drops the scheme: "http:/dist/js/home.js?x=1" gives
        // "/dist/js/home.js?x=1". The query is then cut off and the text from "dist/" onward kept,
        // giving "dist/js/home.js"; the "http:dist" form ends the same way.
        String path = uri.getSchemeSpecificPart();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dist = path.indexOf("dist/");
        return dist >= 0 ? path.substring(dist) : path;
    }

    @Override
    protected int getLayoudId() {
        return R.layout.activity_wxpage;
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    public void initData() {
        uri = getIntent().getData();
        params = (Map<String, Object>) getIntent().getSerializableExtra("message");
    }

    @Override
    public void initView() {
        initWeexInstance();
        // onActivityCreate must come after initWeexInstance, since wxInstance is null before it.
        wxInstance.onActivityCreate();
        setContainer(findViewById(R.id.allView));
        if (uri != null) {
            LogUtils.v("weex加载页：" + uri);
            renderPage(WXFileUtils.loadAsset(getPagePath(), this), uri.toString(), params);
        }
    }

    @Override
    public void firstRequest(int loadType) {
    }
}
