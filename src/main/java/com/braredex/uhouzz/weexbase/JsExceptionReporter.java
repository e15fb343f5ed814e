/*
 * Receives Weex JavaScript exceptions and logs a one-line summary of each. If the Weex instance
 * that raised it is still registered with WXSDKManager, it also posts a report with page, app,
 * language and device fields to the server. The request runs on an IO thread and its result is
 * handled on the main thread. Failures go to ApiErrorListener through an RxErrorHandler built with
 * that instance's context.
 */
package com.braredex.uhouzz.weexbase;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;
import com.braredex.uhouzz.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXJSExceptionAdapter;
import org.apache.weex.common.WXJSExceptionInfo;

/**
 * 功能描述：Weex js 异常上报
 */
public class JsExceptionReporter implements IWXJSExceptionAdapter {

    public void logError(final String errorStr) {

        LogUtils.v("error：" + errorStr);
    }

    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        if (exception == null) {
            return;
        }
        // A missing error code or exception is replaced by a placeholder word, so the log line can
        // be built for any non-null exception.
        String message = "js错误：" + " errCode:" + (exception.getErrCode() == null ? "unSetErrorCode" :
                exception.getErrCode().getErrorCode()) + ",pageName:" + exception.getBundleUrl() +
                ",exception:" + (exception.getException() == null ? "unSetException" : exception
                .getException());
        LogUtils.v(message);
        // report the exception to the server in background
        WXSDKInstance pageInstance = WXSDKManager.getInstance()
                .getAllInstanceMap()
                .get(exception.getInstanceId());
        // Without a live instance there is no context for the error handler, so only the log entry
        // remains.
        if (pageInstance == null) {
            return;
        }
        Context context = pageInstance.getContext();
        Map<String, Object> params = new HashMap<>(10);
        String bundleUrl = exception.getBundleUrl();
        String[] split = bundleUrl.split("/");
        // The page name is the last path segment: "a/b/home.js" gives "home.js". A URL made only
        // of slashes splits into an empty array, so the whole URL is used.
        String pageName = split.length > 0 ? split[split.length - 1] : bundleUrl;
        params.put("page_name", pageName);
        params.put("app_version", "7.99.3.1");
        params.put("api_version", "7.99.3");
        // The prefix depends on AppConfig.isFullBrand and is followed by the application's
        // channel.
        params.put("app_name", (AppConfig.isFullBrand ? "示例应用-" : "示例-") +
                ZZApplication.getInstance().channel);
        params.put("language", AppConfig.language);
        // Joins the SDK level, two spaces, the brand, a hyphen and the model; SDK level 30 gives a
        // value starting "30  ".
        params.put("app_system", Build.VERSION.SDK_INT + "" + "  " + DeviceInfoUtils.getDeviceBrand() + "-" +
                DeviceInfoUtils.getDeviceModel());
        params.put("error_msg", exception.getException());
        params.put("request_id", "");

        RxErrorHandler errorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ApiErrorListener())
                .build();
        new ApiClient()
                .apiService
                .reportError(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<Object>(errorHandler) {
                    @Override
                    public void onNext(Object o) {
                        // A successful response is only turned back into JSON and logged.
                        String json = new Gson().toJson(o);
                        LogUtils.v("weex错误上报：" + json);
                    }
                });
    }

}
