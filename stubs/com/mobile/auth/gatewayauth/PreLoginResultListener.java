// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.PreLoginResultListener (SDK
// not served here).
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
