// Stand-in for the Weex SDK enum org.apache.weex.common.WXErrorCode (only the JS runtime error).
package org.apache.weex.common;

public enum WXErrorCode {
    /**
     * Keeps only the code string, while Weex's constant also carries a message and an error type.
     */
    WX_KEY_EXCEPTION_WXBRIDGE("-9400");

    private final String errorCode;

    WXErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
