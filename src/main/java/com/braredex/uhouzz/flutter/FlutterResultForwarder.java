/*
 * Wraps the result of one tracking call made through callFlutter, so that each reply from Dart
 * (success, error or not implemented) is logged with its event name and then passed to the
 * original result. A null original means the reply is only logged.
 */
package com.braredex.uhouzz.flutter;

import org.jetbrains.annotations.Nullable;

import com.blankj.utilcode.util.LogUtils;

import io.flutter.plugin.common.MethodChannel;

class FlutterResultForwarder implements MethodChannel.Result {
    final FlutterBridge bridge;
    final String event;
    /**
     * Null when trackEvent was called without a result; each callback then only writes its log
     * line.
     */
    final MethodChannel.Result delegate;

    FlutterResultForwarder(FlutterBridge bridge, String eventMessage, MethodChannel.Result original) {
        this.bridge = bridge;
        event = eventMessage;
        delegate = original;
    }

    @Override
    public void success(@Nullable Object o) {
        LogUtils.v("新型埋点 Android主引擎桥接成功 event=" + event + ", result=" + o);
        if (delegate != null) {
            delegate.success(o);
        }
    }

    @Override
    public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
        LogUtils.e("新型埋点 Android主引擎桥接失败 event=" + event + ", code=" + errorCode + ", message=" + errorMessage);
        if (delegate != null) {
            delegate.error(errorCode, errorMessage, errorDetails);
        }
    }

    @Override
    public void notImplemented() {
        LogUtils.e("新型埋点 Android主引擎桥接未实现 event=" + event);
        if (delegate != null) {
            delegate.notImplemented();
        }
    }
}
