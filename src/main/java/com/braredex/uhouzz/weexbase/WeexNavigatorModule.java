/*
 * Lets Weex page scripts navigate between pages and change the hosting activity's action bar and
 * nav bar items. open sorts urls by scheme: scheme-less or http(s) urls go to push, and others go
 * to the system as ACTION_VIEW. push tries, in order, a Flutter route, the engine's
 * ActivityNavBarSetter, the engine's Navigator, a searchBox redirect to Flutter, and finally an
 * ACTION_VIEW intent that carries a category chosen by app variant plus the page's JSON
 * parameters. Results reach the script through JSCallbacks as the WX_SUCCESS/WX_FAILED strings or
 * as result objects, and each method acts on the context of the bound instance mWXSDKInstance.
 */
package com.braredex.uhouzz.weexbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.utils.AppBootstrap;
import com.braredex.uhouzz.utils.StringUtils2;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.common.WXModule;
import org.apache.weex.utils.WXLogUtils;

public class WeexNavigatorModule extends WXModule {
    /**
     * Intent extra key that carries the calling instance's id to the opened page.
     */
    private static final String INSTANCE_ID = "instanceId";
    /**
     * Boolean key in the page's json params that turns on the slide-in transition.
     */
    private static final String ACTIVITY_ANIMATE = "activityAnimate";
    private static final String URL = "url";
    /**
     * Status strings passed back to scripts; the callback that open hands to push compares against
     * MSG_SUCCESS to pick the success or fail callback.
     */
    public final static String MSG_SUCCESS = "WX_SUCCESS";
    public final static String MSG_FAILED = "WX_FAILED";
    public static final String MSG_PARAM_ERR = "WX_PARAM_ERR";
    /**
     * Key names with the same text as the literal "result" and "message" keys written into the
     * result objects of open and close.
     */
    public final static String CALLBACK_MESSAGE = "message";
    public final static String CALLBACK_RESULT = "result";
    private static final String TAG = "Navigator";
    /**
     * Intent categories; push adds exactly one, chosen by the AppConfig variant flags and
     * AppBootstrap.isMainVariant, and an implicit intent resolves only to activities whose filters
     * declare that category.
     */
    private static final String PICKUP_WEEX = "com.uhouzz.pickup.intent.category.WEEX";
    private static final String UHOMES_WEEX = "com.braredex.uhouzz.intent.category.WEEX";
    private static final String UHOUZZ_WEEX = "com.braredex.uhouzzdis.intent.category.WEEX";
    private static final String UHOMES_GOOGLE_WEEX = "com.braredex1.uhouzz.intent.category.WEEX";
    private static final String UHOUZZ_GOOGLE_WEEX = "com.braredex1.uhouzzdis.intent.category.WEEX";


    @JSMethod(uiThread = true)
    public void open(JSONObject options, JSCallback success, JSCallback fail) {
        // A null options object returns without invoking either callback. Each failure swaps fail
        // into success so the single invoke at the end reports to the right one; for example an
        // empty url calls fail with result WX_PARAM_ERR and a message.
        if (options != null) {
            String url = options.getString(URL);
            JSONObject resultObj = new JSONObject();
            if (TextUtils.isEmpty(url)) {
                resultObj.put("result", MSG_PARAM_ERR);
                resultObj.put("message", "The URL parameter is empty.");
                success = fail;
            } else {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Scheme-less and http(s) urls go through push with the whole options object as
                // JSON, which answers once: success on WX_SUCCESS, fail otherwise. Any other scheme
                // is handed to the system as ACTION_VIEW.
                if (TextUtils.isEmpty(scheme) || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    // Copied to finals because success and fail are reassigned elsewhere in this
                    // method and so cannot be captured by the anonymous callback directly.
                    final JSCallback done = success, failed = fail;
                    push(options.toJSONString(), new JSCallback() {
                        @Override
                        public void invoke(Object data) {
                            JSCallback to = MSG_SUCCESS.equals(data) ? done : failed;
                            if (to != null) {
                                to.invoke(data);
                            }
                        }

                        @Override
                        public void invokeAndKeepAlive(Object data) {
                            invoke(data);
                        }
                    });
                    return;
                } else {
                    try {
                        // startActivity throws ActivityNotFoundException when nothing handles the
                        // scheme; the catch then reports WX_FAILED with a message to fail.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        mWXSDKInstance.getContext().startActivity(intent);
                        resultObj.put("result", MSG_SUCCESS);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        resultObj.put("result", MSG_FAILED);
                        resultObj.put("message", "Open page failed.");
                        success = fail;
                    }
                }
            }
            if (success != null) {
                success.invoke(resultObj);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void close(JSONObject options, JSCallback success, JSCallback fail) {
        // Only an Activity context can be finished; success then receives an empty result object,
        // otherwise fail gets WX_FAILED and a message.
        JSONObject resultObj = new JSONObject();
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        } else {
            resultObj.put("result", MSG_FAILED);
            resultObj.put("message", "Close page failed.");
            success = fail;
        }
        if (success != null) {
            success.invoke(resultObj);
        }
    }

    /**
     * Splits a url of the form path?json=... into its path and raw json text; for example
     * "dist/js/a.js?json={"k":1}" gives url "dist/js/a.js" and json "{"k":1}". A url with no "?"
     * maps only "url", so json reads back null and push then uses an empty param map.
     */
    public Map<String, String> initUrl(String url) {
        Map<String, String> map = new HashMap<>();
        if (url.contains("?")) {
            String[] params = url.split("\\?json=");
            if (params != null) {
                map.put("url", params[0]);
                map.put("json", params[1]);
            }
        } else {
            map.put("url", url);
        }
        return map;
    }

    @JSMethod(uiThread = true)
    public void push(String path, JSCallback callback) {
        Log.e(TAG, "push: " + path);
        // path is the JSON options string; its "url" field is read first so Flutter routes skip
        // all Weex navigation. Unparseable JSON or a missing url throws inside the try and is
        // treated as not a Flutter page.
        String jsonUri = "";
        boolean onFlutterPage;
        try {
            jsonUri = JSON.parseObject(path).getString("url");
            onFlutterPage = jsonUri.startsWith("uhomes://flutter.app");
        } catch (Exception ignore) {
            onFlutterPage = false;
        }
        if (onFlutterPage) {
            // Flutter pages open without any callback being invoked.
            FlutterBridge.getInstance().openFlutterPage(jsonUri);
        } else if (!TextUtils.isEmpty(path)) {
            // An installed ActivityNavBarSetter or Navigator that returns true handles the
            // navigation itself, and the method stops there with WX_SUCCESS.
            if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().push(path)) {
                if (callback != null) {
                    callback.invoke(MSG_SUCCESS);
                }
                return;
            }
            // Captured before navigation so the next page can learn, through PREVIOUSPATHNAME,
            // which Weex page opened it.
            String prevPathName = "";
            if (mWXSDKInstance.getContext() instanceof Activity) {
                Activity activity = (Activity) mWXSDKInstance.getContext();
                if (activity instanceof WXPageActivity) {
                    prevPathName = ((WXPageActivity) activity).getPagePath();
                }
                if (WXSDKEngine.getNavigator() != null && WXSDKEngine.getNavigator().push(activity, path)) {
                    if (callback != null) {
                        callback.invoke(MSG_SUCCESS);
                    }
                    return;
                }
            }

            try {
                JSONObject jsonObject = JSON.parseObject(path);
                String url = jsonObject.getString("url");
                Log.e("SearchBoxIntercept", "push path: " + url + ", param: " + path);
                if (url.contains("searchBox")){
                    try {
                        Map<String, Object> map = new HashMap<>();
                        String jsonStr = null;
                        if (url.contains("?json=")) {
                            // 6 is the length of "?json=", so jsonStr is everything after the
                            // marker; for example "searchBox?json={"path":"home"}" gives
                            // {"path":"home"}.
                            jsonStr = url.substring(url.indexOf("?json=")+6);
                        }
                        if (jsonStr != null) {
                            JSONObject data = JSON.parseObject(jsonStr);
                            for (String key : data.keySet()) {
                                map.put(key, data.get(key));
                            }
                        }
                        String sourcePath = "";
                        if (map.get("path") != null) {
                            sourcePath = map.get("path").toString();
                        }
                        Log.e("SearchBoxIntercept", "sourcePath: " + sourcePath);
                        // Only these three source pages are redirected to Flutter, with mode set
                        // to present and the whole map re-encoded as URL-encoded JSON; other
                        // sources, and any exception in this block, fall through to the Weex
                        // navigation below.
                        if ("home".equals(sourcePath) || "homeSearchFilter".equals(sourcePath) || "searchHouseList".equals(sourcePath)){
                            map.put("mode", "present");
                            String flutterUrl = "uhomes://flutter.app/searchBox?json=" + URLEncoder.encode(JSON.toJSONString(map), "UTF-8");
                            Log.e("SearchBoxIntercept", "-> Flutter: " + flutterUrl);
                            FlutterBridge.getInstance().openFlutterPage(flutterUrl);
                            if (callback != null) {
                                callback.invoke(MSG_SUCCESS);
                            }
                            return;
                        } else {
                            Log.e("SearchBoxIntercept", "sourcePath not matched, fallback to weex");
                        }
                    } catch (Exception e) {
                        Log.e("SearchBoxIntercept", "redirect failed", e);
                    }
                }
                // Urls outside dist/js are rewritten to the bundled script named by their last
                // path segment; for example "pages/detail.js" becomes "dist/js/detail.js". An
                // empty segment leaves url unchanged.
                if (!url.contains("dist/js")) {
                    String file = getWeexFileName(url);
                    if (!StringUtils2.isEmpty(file)){
                        url = "dist/js/" + file;
                    }
                }
                WXLogUtils.v("页面跳转：" + url);
                //解析json参数
                Map<String, String> pathMap = initUrl(url);
                url = pathMap.get("url");
                String jsonFromUrl = pathMap.get("json");
                WXLogUtils.v("页面跳转：" + jsonFromUrl);
                Map<String, Object> param;
                // Params come only from the json query text; when it is absent an empty mutable
                // map is used so PREVIOUSPATHNAME can still be added.
                if (!TextUtils.isEmpty(jsonFromUrl)) {
                    param = JSON.parseObject(jsonFromUrl, Map.class);
                } else {
                    param = new HashMap<>();
                }
                boolean anim = false;
                if (param != null && param.containsKey(ACTIVITY_ANIMATE)) {
                    anim = (boolean) param.get(ACTIVITY_ANIMATE);
                }
                String xcode = "";
                if (param != null && param.containsKey("xcode")) {
                    xcode = (String) param.get("xcode");
                }
                //记录xcode值
                if (!StringUtils2.isEmpty(xcode)) {
                    // Stored in SPUtils so it outlives this navigation; an empty xcode leaves any
                    // stored value untouched.
                    SPUtils.getInstance().put(AppConfig.KEY_XCODE, xcode);
                }

                if (!StringUtils2.isEmpty(prevPathName)){
                    param.put("PREVIOUSPATHNAME", prevPathName);
                }
                if (!TextUtils.isEmpty(url)) {
                    final Uri uri = Uri.parse(url);
                    final String scheme = uri.getScheme();
                    final Uri.Builder builder = uri.buildUpon();
                    // A scheme-less path is given http so the ACTION_VIEW intent has a scheme for
                    // the intent filters to match.
                    if (TextUtils.isEmpty(scheme)) {
                        builder.scheme("http");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                    if (AppConfig.isDisVariant) {
                        if (AppBootstrap.getInstance().isMainVariant(mWXSDKInstance.getContext())) {
                            intent.addCategory(UHOUZZ_GOOGLE_WEEX);
                        } else {
                            intent.addCategory(UHOUZZ_WEEX);
                        }
                    } else if (AppConfig.isPickupApp) {
                        intent.addCategory(PICKUP_WEEX);
                    } else {
                        if (AppBootstrap.getInstance().isMainVariant(mWXSDKInstance.getContext())) {
                            intent.addCategory(UHOMES_GOOGLE_WEEX);
                        } else {
                            intent.addCategory(UHOMES_WEEX);
                        }
                    }

                    // The new page receives the caller's instance id and the param map under
                    // "message"; if the map is not Serializable the cast throws into the catch
                    // below, which reports WX_FAILED.
                    intent.putExtra(INSTANCE_ID, mWXSDKInstance.getInstanceId());
                    if (param != null) {
                        intent.putExtra("message", (Serializable) param);
                    }
                    mWXSDKInstance.getContext().startActivity(intent);

                    // Called right after startActivity so the override applies to the transition
                    // just started: the animate flag slides the page in, and propertyDetail urls
                    // fade.
                    if (anim) {
                        ((Activity) mWXSDKInstance.getContext()).overridePendingTransition(R.anim.in_activity, R.anim.anim_no);
                    }
                    if (url.contains("propertyDetail")) {
                        ((Activity) mWXSDKInstance.getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    if (callback != null) {
                        callback.invoke(MSG_SUCCESS);//执行回调函数
                    }
                }
            } catch (Exception e) {
                // Any exception along this path, including JSON parse failures and errors from the
                // intent or cast, reports WX_FAILED.
                WXLogUtils.eTag(TAG, e);
                if (callback != null) {
                    callback.invoke(MSG_FAILED);
                }
            }
        } else {
            // An empty path reports WX_FAILED.
            if (callback != null) {
                callback.invoke(MSG_FAILED);
            }
        }
    }

    //URL 获取 weex js 名字
    private String getWeexFileName(String url) {
        // Returns the last "/" segment. String.split drops trailing empty strings, so "a/b/" gives
        // "b" and "/" gives an empty array, which the length check turns into "".
        if (StringUtils2.isEmpty(url)) {
            return "";
        }
        String[] split = url.split("/");
        if (split.length>0) {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * Answers through WXBridgeManager with a callback id string rather than a JSCallback. hidden 0
     * shows and 1 hides the bar; any other value, or no action bar, reports WX_FAILED, and
     * malformed JSON is caught as JSONException and also reports WX_FAILED.
     */
    @JSMethod
    public void setNavBarHidden(String options, String callback) {
        try {
            JSONObject param = JSON.parseObject(options);
            int hidden = param.getInteger("hidden");
            boolean jobDone = false;
            jobDone = changeVisibilityOfActionBar(mWXSDKInstance.getContext(), hidden);
            WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callback, jobDone ? MSG_SUCCESS : MSG_FAILED);
        } catch (JSONException e) {
            WXLogUtils.e(TAG, WXLogUtils.getStackTrace(e));
            WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), callback, MSG_FAILED);
        }
    }

    /**
     * The AppCompat branch runs only if androidx.appcompat.app.AppCompatActivity loads. Otherwise
     * ClassNotFoundException skips straight to the platform ActionBar.
     */
    private boolean changeVisibilityOfActionBar(Context context, int hidden) {
        boolean jobDone = false;
        try {
            Class<?> appcompatsupportv7 = Class.forName("androidx.appcompat.app.AppCompatActivity");
            // An AppCompatActivity returns here even when it has no support bar, so the platform
            // ActionBar is tried only for other activities or when the AppCompat class is absent.
            if (mWXSDKInstance.getContext() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) mWXSDKInstance.getContext();
                androidx.appcompat.app.ActionBar bar = activity.getSupportActionBar();
                if (bar != null) {
                    switch (hidden) {
                        case 0:
                            bar.show();
                            jobDone = true;
                            break;
                        case 1:
                            bar.hide();
                            jobDone = true;
                            break;
                    }
                }
                return jobDone;
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            android.app.ActionBar bar = activity.getActionBar();
            if (bar != null) {
                switch (hidden) {
                    case 0:
                        bar.show();
                        jobDone = true;
                        break;
                    case 1:
                        bar.hide();
                        jobDone = true;
                        break;
                }
            }

        }
        return jobDone;
    }

    @JSMethod(uiThread = true)
    public void pop(String path, JSCallback callback) {
        // Without a setter or Navigator that handles the pop, the activity reports WX_SUCCESS and
        // then finishes, so an Activity context always gets success; a non-Activity context with
        // no handler gets no callback.
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().pop(path)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (WXSDKEngine.getNavigator() != null && WXSDKEngine.getNavigator().pop(activity, path)) {
                if (callback != null) {
                    callback.invoke(MSG_SUCCESS);
                }
                return;
            }
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String right, JSCallback callback) {
        // Delegates to the engine's ActivityNavBarSetter; an empty argument, no setter, or a false
        // return reports WX_FAILED. The left and more item setters below follow the same rule.
        if (!TextUtils.isEmpty(right) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarRightItem(right)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String left, JSCallback callback) {
        if (!TextUtils.isEmpty(left) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarLeftItem(left)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarMoreItem(String more, JSCallback callback) {
        if (!TextUtils.isEmpty(more) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarMoreItem(more)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void clearNavBarLeftItem(String left, JSCallback callback) {
        // The clear methods skip the empty-argument check, so an empty or null argument still
        // reaches the setter.
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarLeftItem(left)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void clearNavBarRightItem(String right, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarRightItem(right)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void clearNavBarMoreItem(String more, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarMoreItem(more)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }

    @JSMethod(uiThread = true)
    public void setNavBarTitle(String title, JSCallback callback) {
        // The setter is called only for a non-empty title; otherwise WX_FAILED is reported.
        if (!TextUtils.isEmpty(title) && WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarTitle(title)) {
            if (callback != null) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (callback != null) {
            callback.invoke(MSG_FAILED);
        }
    }
}
