/*
 * Decides whether an IM kick-off also ended the app session by asking the server for the user's
 * base info. The request runs on the io scheduler and answers on the main thread. A non-zero
 * error_code calls onSuccess, while a zero code or a request error calls onFailure.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;

import com.braredex.uhouzz.model.UserBaseInfor;
import com.braredex.uhouzz.retrofit.ApiClient;
import com.braredex.uhouzz.retrofit.ApiErrorListener;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * IM 被踢下线时核对应用登录态：服务端不再认这次登录（error_code 非 0）即确认被踢，onSuccess；
 * 登录仍有效或请求失败则 onFailure（只需重新登录 IM）。
 */
public class ImLoginChecker {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    public static void check(Activity activity, final Callback callback) {
        // The handler is built per call from the application context and routes response errors to
        // ApiErrorListener.
        RxErrorHandler errorHandler = RxErrorHandler.builder()
                .with(activity.getApplicationContext())
                .responseErrorListener(new ApiErrorListener())
                .build();
        // The new instance is discarded; only the static ApiClient.userApi is used below.
        new ApiClient();
        // An empty map sends the request with no extra parameters.
        ApiClient.userApi.getUserBaseInfo(new HashMap<>(10))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<UserBaseInfor>(errorHandler) {
                    @Override
                    public void onNext(UserBaseInfor result) {
                        if (result.error_code != 0) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // super.onError passes the throwable to the RxErrorHandler first, and then
                        // the caller is told to redo only the IM login.
                        super.onError(t);
                        callback.onFailure();
                    }
                });
    }
}
