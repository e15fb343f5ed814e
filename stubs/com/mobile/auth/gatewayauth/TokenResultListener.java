// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.TokenResultListener (SDK not
// served here). Both callbacks carry a TokenRet as JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
