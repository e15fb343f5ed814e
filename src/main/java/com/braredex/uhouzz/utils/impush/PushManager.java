/*
 * Returns the push service's device id through a single shared instance; each getToken call asks
 * CloudPushService again, and nothing is cached here.
 */
package com.braredex.uhouzz.utils.impush;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * 推送通道的设备标识，作为 IM 离线推送的 token 交给 Flutter。
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return PushServiceFactory.getCloudPushService().getDeviceId();
    }
}
