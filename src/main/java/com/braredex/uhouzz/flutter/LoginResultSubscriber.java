/*
 * Waits for the next login success to answer a "loginForResult" call from Dart. handleMethodCall
 * registers one instance per call; it replies once with the current auth parameters as a map and
 * removes itself from the EventBus.
 */
package com.braredex.uhouzz.flutter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import events.LoginSuccessEvent;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class LoginResultSubscriber {
    final FlutterBridge bridge;
    final MethodChannel.Result result;

    LoginResultSubscriber(FlutterBridge bridge, MethodChannel.Result resultCallback) {
        this.bridge = bridge;
        result = resultCallback;
    }

    /**
     * EventBus 2.x finds this handler by its onEventMainThread name and runs it on the main
     * thread. It unregisters first, so only the first LoginSuccessEvent answers; parse failures
     * reply success(null).
     */
    public void onEventMainThread(LoginSuccessEvent messageEvent) {
        EventBus.getDefault().unregister(this);
        String authParams = bridge.buildAuthParams();
        try {
            JSONObject jsonObject = JSON.parseObject(authParams);
            Map<String, Object> resultMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
            result.success(resultMap);
        } catch (Exception e) {
            result.success(null);
        }
    }
}
