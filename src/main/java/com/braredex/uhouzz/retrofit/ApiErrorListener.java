/*
 * Handles failed requests. It logs the throwable, maps its type to a short user message and shows
 * that message as a toast. Anything not recognised gets the generic retry message.
 */
package com.braredex.uhouzz.retrofit;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;
import retrofit2.HttpException;

/**
 * 接口请求出错时记录日志并提示用户
 */
public class ApiErrorListener implements ResponseErrorListener {

    @Override
    public void handleResponseError(Context context, Throwable t) {
        LogUtils.e("请求出错", t);
        String msg;
        // The branches are checked in order, so a throwable matching more than one type takes the
        // first matching branch; an HTTP 500 response shows 500 in parentheses.
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            msg = "网络不可用，请检查网络连接";
        } else if (t instanceof SocketTimeoutException) {
            msg = "请求超时，请稍后重试";
        } else if (t instanceof HttpException) {
            msg = "服务器错误(" + ((HttpException) t).code() + ")";
        } else if (t instanceof JsonParseException) {
            msg = "数据解析错误";
        } else {
            msg = "请求失败，请稍后重试";
        }
        ToastUtils.showShort(msg);
    }
}
