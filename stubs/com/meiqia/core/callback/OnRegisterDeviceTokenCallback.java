// Plain stand-in for the Meiqia chat SDK's com.meiqia.core.callback.OnRegisterDeviceTokenCallback (SDK not
// served here).
package com.meiqia.core.callback;

public interface OnRegisterDeviceTokenCallback extends OnFailureCallBack {
    void onSuccess();
}
