/*
 * After handleMethodCall's onStart case waits 5000 ms, this task reads PushManager's current token
 * and passes it to setImPushToken.
 */
package com.braredex.uhouzz.flutter;

import com.braredex.uhouzz.utils.impush.PushManager;

class PushTokenRunnable implements Runnable {
    final FlutterBridge bridge;

    PushTokenRunnable(FlutterBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.setImPushToken(PushManager.getInstance().getToken());
    }
}
