// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.AuthRegisterXmlConfig (SDK not
// served here): a custom layout for the login page and the delegate that binds it. The stand-in never shows
// the page (its environment check fails), so the layout is never inflated.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    public static class Builder {
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
