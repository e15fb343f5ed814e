// Plain stand-in for the Aliyun mobile push SDK's service API, com.alibaba.sdk.android.push.CloudPushService
// (SDK not served here).
package com.alibaba.sdk.android.push;

/**
 * Only getDeviceId here; the SDK's service also has register, bindAccount and other calls.
 */
public interface CloudPushService {
    /** This device's id for the push service. */
    String getDeviceId();
}
