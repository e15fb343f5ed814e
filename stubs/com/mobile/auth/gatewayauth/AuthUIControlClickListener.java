// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.AuthUIControlClickListener
// (SDK not served here): clicks on the login page's own controls, by result code.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
