// Stand-in for the Weex SDK class org.apache.weex.common.WXJSExceptionInfo (a JS error of one page).
package org.apache.weex.common;

public class WXJSExceptionInfo {
    private final String mInstanceId;
    private final String mBundleUrl;
    private final WXErrorCode mErrCode;
    private final String mException;

    public WXJSExceptionInfo(String instanceId, String bundleUrl, WXErrorCode errCode, String exception) {
        mInstanceId = instanceId;
        mBundleUrl = bundleUrl;
        mErrCode = errCode;
        mException = exception;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public WXErrorCode getErrCode() {
        return mErrCode;
    }

    public String getException() {
        return mException;
    }
}
