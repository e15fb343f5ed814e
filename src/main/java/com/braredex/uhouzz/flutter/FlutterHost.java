package com.braredex.uhouzz.flutter;

import java.util.Map;

/**
 * 承载 Flutter 页面的容器，接收 FlutterBridge 转发的推送消息
 */
public interface FlutterHost {

    void onPushMessage(Map<String, Object> message);
}
