/*
 * Routes a link string to one of three hosts. http(s) URLs open VRWebviewActivity, and links with
 * the FlutterBridge prefix go to the Flutter side. Everything else is parsed as a Uri and opened
 * as a Weex page through WXPageActivity.openPage. pageName and pageParams turn that Uri into a
 * page name and a parameter map, and openBottomSheet uses the same two helpers.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.activitys.BottomSheetWeexActivity;
import com.braredex.uhouzz.activitys.VRWebviewActivity;
import com.braredex.uhouzz.flutter.FlutterBridge;
import com.braredex.uhouzz.weexbase.WXPageActivity;

import java.util.HashMap;

/**
 * 按链接打开页面：http(s) 进网页页，uhomes://flutter.app/… 进 Flutter，其余（uhomes://、uhouzz://
 * 或 dist/js 路径）进 Weex 页面。Weex 页面名取 jsname 参数，否则路径最后一段（去掉 .js），否则 host；
 * 其他查询参数（json 参数的 JSON 对象展开）作为页面参数。
 */
public class IntentHelper {

    /** 推送、唤起带来的链接；链接不是上述格式而 webSchema 有值时打开 webSchema */
    public static void openUri(Activity activity, String uri, String webSchema) {
        // An unknown link is replaced by webSchema only when webSchema has non-blank text;
        // otherwise the link itself is tried.
        boolean known = uri.startsWith("http") || uri.startsWith("uhomes") || uri.startsWith("uhouzz") || uri.contains("dist/js");
        openUrl(activity, known || StringUtils2.isBlank(webSchema) ? uri : webSchema);
    }

    /** 登录后继续打开登录前要去的链接 */
    public static void openLoginUri(Activity activity, String uri) {
        openUri(activity, uri, null);
    }

    public static void openUrl(Activity activity, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = new Intent(activity, VRWebviewActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        } else {
            openDeepLink(activity, url);
        }
    }

    /** 网页页自己加载的地址（已带上用户参数），只记日志 */
    public static void openUrl(String url) {
        LogUtils.v("web url: " + url);
    }

    public static void openDeepLink(Activity activity, String link) {
        // Flutter links are handed over as the raw string, without Uri parsing.
        if (link.startsWith(FlutterBridge.APP_URI_PREFIX)) {
            FlutterBridge.getInstance().openFlutterPage(link);
            return;
        }
        Uri uri = Uri.parse(link);
        WXPageActivity.openPage(activity, pageName(uri), pageParams(uri));
    }

    /** mode=bottomSheet 的链接：底部弹出的 Weex 页面，高度取 heightPercent */
    public static void openBottomSheet(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(activity, BottomSheetWeexActivity.class);
        // The page is loaded as DIST_JS_PREFIX + name + ".js", so jsname=detail loads that prefix
        // followed by "detail.js".
        intent.setData(Uri.parse(WXPageActivity.DIST_JS_PREFIX + pageName(uri) + ".js"));
        intent.putExtra("message", pageParams(uri));
        String percent = uri.getQueryParameter("heightPercent");
        if (percent != null) {
            // A non-numeric heightPercent makes parseInt throw NumberFormatException.
            intent.putExtra("heightPercent", Integer.parseInt(percent));
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private static String pageName(Uri uri) {
        String page = uri.getQueryParameter("jsname");
        if (StringUtils2.isEmpty(page)) {
            page = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.getHost();
        }
        return page.endsWith(".js") ? page.substring(0, page.length() - 3) : page;
    }

    private static HashMap<String, Object> pageParams(Uri uri) {
        HashMap<String, Object> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            if ("json".equals(key)) {
                // The json parameter's object is merged key by key, so "?json={"a":1}&b=2" yields
                // a=1 and b="2". Plain parameters stay strings, jsname is left out, and a later
                // key overwrites an earlier one with the same name.
                params.putAll(JSON.parseObject(uri.getQueryParameter(key)));
            } else if (!"jsname".equals(key)) {
                params.put(key, uri.getQueryParameter(key));
            }
        }
        return params;
    }
}
