// Plain stand-in for the Aliyun mobile push SDK's entry point,
// com.alibaba.sdk.android.push.noonesdk.PushServiceFactory (SDK not served here). Its push service registers
// with no server and delivers nothing; like the SDK it makes the device id on the device, here once per process.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public class PushServiceFactory {
    private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");
    private static final CloudPushService SERVICE = () -> DEVICE_ID;

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
