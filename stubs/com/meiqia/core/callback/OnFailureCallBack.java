// Plain stand-in for the Meiqia chat SDK's com.meiqia.core.callback.OnFailureCallBack (SDK not served here):
// the failure half every SDK callback shares.
package com.meiqia.core.callback;

public interface OnFailureCallBack {
    void onFailure(int code, String message);
}
