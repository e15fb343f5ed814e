// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.AuthRegisterXmlConfig (SDK not
// served here): a custom layout for the login page and the delegate that binds it. The stand-in never shows
// the page (its environment check fails), so the layout is never inflated; it keeps both, as the SDK's login
// page reads them when it opens.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    private int layoutId;
    private AbstractPnsViewDelegate delegate;

    public int getLayoutId() {
        return layoutId;
    }

    public AbstractPnsViewDelegate getDelegate() {
        return delegate;
    }

    public static class Builder {
        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            config.layoutId = layoutId;
            config.delegate = delegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return config;
        }
    }
}
