// Plain stand-in for the Tencent live SDK's player API com.tencent.live2.V2TXLivePlayer (SDK not served here).
// Return values are V2TXLiveCode ints: 0 is V2TXLIVE_OK.
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class V2TXLivePlayer {
    public abstract void setObserver(V2TXLivePlayerObserver observer);

    public abstract int setRenderView(TXCloudVideoView view);

    public abstract int startLivePlay(String url);

    public abstract int stopPlay();

    /** 1 while playing, 0 once stopped. */
    public abstract int isPlaying();
}
