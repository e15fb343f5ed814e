// Plain stand-in for the Tencent live SDK's com.tencent.rtmp.TXLiveBaseListener (SDK not served here).
package com.tencent.rtmp;

public abstract class TXLiveBaseListener {
    /** result 0 means the licence was accepted; anything else is a failure described by reason. */
    public void onLicenceLoaded(int result, String reason) {
    }
}
