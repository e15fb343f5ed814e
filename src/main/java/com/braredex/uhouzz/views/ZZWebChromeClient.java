/*
 * Routes a web page's file-chooser requests to the callback set by the page. With no callback it
 * falls back to the WebView default; otherwise it returns true to say the request was taken.
 */
package com.braredex.uhouzz.views;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页的文件选择（input type=file）交给页面处理。
 */
public class ZZWebChromeClient extends WebChromeClient {
    private FileChooserCallback fileChooserCallback;

    public void setFileChooserCallback(FileChooserCallback fileChooserCallback) {
        this.fileChooserCallback = fileChooserCallback;
    }

    /**
     * 页面接手后必须调用 filePathCallback.onReceiveValue（取消时传 null）
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (fileChooserCallback == null) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        fileChooserCallback.onShowFileChooser(filePathCallback, fileChooserParams);
        // Returning true hands ownership of filePathCallback to the page.
        return true;
    }

    public interface FileChooserCallback {
        void onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
