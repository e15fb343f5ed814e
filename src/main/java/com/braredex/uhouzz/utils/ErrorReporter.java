/*
 * Posts a native error report to the reportError endpoint, carrying the bean's page name and
 * message plus the app version, language and device info. The request runs on an IO thread.
 * Success is only logged on the main thread, and failures go through an RxErrorHandler, built for
 * each call, to ApiErrorListener.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;
import android.os.Build;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.AppConfig;
import com.braredex.uhouzz.model.bean.ReportErrorBean;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 原生错误上报（与 Weex 的 JsExceptionReporter 同一个接口 reportError）。
 */
public class ErrorReporter {

    public static void report(Context context, ReportErrorBean bean) {
        Map<String, Object> params = new HashMap<>(10);
        params.put("page_name", bean.pageName);
        params.put("error_msg", bean.errorMsg);
        params.put("app_version", AppConfig.appVersionName);
        params.put("language", AppConfig.language);
        // SDK level, two spaces, then brand-model: SDK 30, brand B and model M give "30  B-M".
        params.put("app_system", Build.VERSION.SDK_INT + "  " + DeviceInfoUtils.getDeviceBrand() + "-" + DeviceInfoUtils.getDeviceModel());
        params.put("request_id", "");
        RxErrorHandler errorHandler = RxErrorHandler.builder()
                .with(context)
                .responseErrorListener(new ApiErrorListener())
                .build();
        new ApiClient();
        // Fire and forget: report returns before the request finishes and gives the caller no
        // result.
        ApiClient.apiService.reportError(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<Object>(errorHandler) {
                    @Override
                    public void onNext(Object o) {
                        // The response body is ignored; only the page name is logged, at verbose
                        // level.
                        LogUtils.v("错误上报：" + bean.pageName);
                    }
                });
    }
}
