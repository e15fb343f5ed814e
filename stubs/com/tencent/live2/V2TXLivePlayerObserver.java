// Plain stand-in for the Tencent live SDK's player callbacks com.tencent.live2.V2TXLivePlayerObserver
// (SDK not served here). Every callback does nothing unless overridden.
package com.tencent.live2;

import android.os.Bundle;

public abstract class V2TXLivePlayerObserver {
    public void onError(V2TXLivePlayer player, int code, String msg, Bundle extraInfo) {
    }

    /** The player reached the stream's server. */
    public void onConnected(V2TXLivePlayer player, Bundle extraInfo) {
    }

    /** Video playback started; firstPlay is true for the first time after startLivePlay. */
    public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay, Bundle extraInfo) {
    }
}
