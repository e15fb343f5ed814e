// Plain stand-in for the Tencent live SDK's licence holder, com.tencent.rtmp.TXLiveBase (the SDK is served
// only with ARM-only native code). Its licence server always refuses: every setLicence ends in a failed
// onLicenceLoaded, delivered later on the main thread as the SDK's own check is.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TXLiveBase {
    /** Result code of a licence the server did not accept. */
    public static final int LICENCE_REFUSED = -1;

    private static final TXLiveBase INSTANCE = new TXLiveBase();
    private static TXLiveBaseListener listener;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public static void setListener(TXLiveBaseListener l) {
        listener = l;
    }

    /** The answer goes to the listener set when it arrives, not when the licence was set. */
    public void setLicence(Context context, String licenceUrl, String licenceKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TXLiveBaseListener l = listener;
            if (l != null) {
                l.onLicenceLoaded(LICENCE_REFUSED, "licence refused");
            }
        });
    }
}
