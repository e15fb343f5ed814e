package com.braredex.uhouzz.flutter;

/**
 * Flutter 侧事件回调（MainActivity 实现，经 FlutterBridge#setRefreshListener 注册）
 */
public interface FlutterEventListener {

    /** 启动后延迟初始化 */
    void onDelayedInit();

    /** 未读消息数变化（Dart 路由 /numberChanged） */
    void onUnreadCountChanged(int count);

    /** Dart 请求上传直播日志（路由 /uploadLiveLog） */
    default void onUploadLiveLog() {
    }
}
