// Plain stand-in for the Aliyun one-key login SDK's com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
// (SDK not served here): the app's part of the login page, bound to the inflated custom layout.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the login page once the custom layout is inflated. */
    public void setRootView(View view) {
        rootView = view;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }
}
