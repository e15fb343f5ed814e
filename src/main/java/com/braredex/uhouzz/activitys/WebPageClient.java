/*
 * Keeps the activity's loading, content and error views in step with WebView page events, and
 * decides where each navigation goes. Alipay and app deep-link schemes, and WeChat links when
 * WeChat is installed, are handed to other apps, and PDFs go to an external viewer. Word documents
 * are sent to an online viewer, and other http(s) links are reloaded in place with a Referer
 * header. Anything else falls back to the bridge client.
 */
package com.braredex.uhouzz.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.utils.IntentHelper;

import java.util.HashMap;
import java.util.Map;

class WebPageClient extends BridgeWebViewClient {
    /**
     * The client reads and writes activity fields directly (netError, redirectingDoc, closeBtn,
     * webView), so it is tied to this one activity.
     */
    final VRWebviewActivity activity;

    WebPageClient(VRWebviewActivity activity, BridgeWebView webView) {
        super(webView);
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // Registers "toGroupDetail" again after every page finish, and shows the close button only
        // while there is history to leave.
        super.onPageFinished(webView, s);
        LogUtils.v("onPageFinished");
        if (!activity.netError) {
            activity.showContent();
        }
        if (activity.webView.canGoBack()) {
            activity.closeBtn.setVisibility(View.VISIBLE);
        } else
            activity.closeBtn.setVisibility(View.GONE);

        activity.webView.registerHandler("toGroupDetail", new GroupDetailHandler(this));

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Each page start resets netError and restarts the loading overlay timer.
        activity.showWebLoading();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures show the error view; failed subresources are ignored.
        if (request != null && request.isForMainFrame())
            activity.showNetworkError();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // 只处理主页面的错误，子资源（图片、CSS、JS等）错误不影响主网页
        if (request != null && request.isForMainFrame()) {
            // 只处理明显的错误状态码（400以上：4xx客户端错误，5xx服务器错误）
            // 200、301、302等正常或重定向状态码不显示错误页
            if (errorResponse != null && errorResponse.getStatusCode() >= 400) {
                activity.showNetworkError();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LogUtils.v("url:" + url);
        // Consumed once, so the navigation that follows a document redirect is left to the
        // WebView.
        if (activity.redirectingDoc) {
            activity.redirectingDoc = false;
            return false;
        }
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", activity.referer);
        // The "alipay" prefix also covers "alipays". When no app can handle the link,
        // startActivity throws and an install prompt is shown instead.
        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            //调用系统打开
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                //未安装支付宝
                new AlertDialog.Builder(activity)
                        .setMessage("未检测到支付宝客户端，请安装后重试。")
                        .setPositiveButton("立即安装", new AlipayInstallListener(this))
                        .setNegativeButton("取消", null)
                        .show();
            }
            return true;
        } else if (url.startsWith("uhouzz") || url.startsWith("uhomes")) {
            IntentHelper.openDeepLink(activity, url);
            return true;
        } else if (url.startsWith("weixin://")) {
            // Without WeChat installed, returning false lets the WebView try to load the link
            // itself.
            if (!ZZApplication.getInstance().wxApi.isWXAppInstalled()) {
                Toast.makeText(activity, activity.getString(R.string.install_wechat), Toast.LENGTH_SHORT).show();
                return false;
            }
            Intent wechatIntent = new Intent();

            wechatIntent.setAction("android.intent.action.VIEW");
            Uri wechatUri = Uri.parse(url);

            wechatIntent.setData(wechatUri);
            activity.startActivity(wechatIntent);
            return true;
        } else if (url.startsWith("http") || url.startsWith("https")) {
            // Only a URL that ends in ".pdf" counts, so ".pdf?x=1" is loaded in the WebView. A PDF
            // link is always consumed, and is opened only if some app can view it.
            if (url.endsWith(".pdf")) {
                try {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    pdfIntent.setData(uri);
                    if (pdfIntent.resolveActivity(activity.mActivity.getPackageManager()) != null) {
                        activity.mActivity.startActivity(pdfIntent);
                    } else {
                        Log.e(activity.TAG, "not found open pdf action");
                    }
                } catch (Exception e) {
                    Log.e(activity.TAG, "open pdf file faild");
                }
                return true;
            } else if (url.contains(".docx") || url.contains(".doc")) {
                String[] dd = url.split("//");
                if (dd.length > 1) {
                    activity.redirectingDoc = true;
                    url = "https://view.officeapps.live.com/op/view.aspx?src=" + dd[1];
                }
            }
            // Loading through loadUrl with extraHeaders attaches the Referer, and returning true
            // cancels the WebView's own navigation.
            webView.loadUrl(url, extraHeaders);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(activity.webView, url);
        }
    }
}
