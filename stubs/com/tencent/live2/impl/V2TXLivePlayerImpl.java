// Plain stand-in for the Tencent live SDK's player com.tencent.live2.impl.V2TXLivePlayerImpl (SDK not served
// here). It decodes and renders nothing, but keeps the player's state and reports it through the observer on
// the main thread as the SDK does: startLivePlay answers 0, then onConnected and onVideoPlaying follow.
package com.tencent.live2.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl extends V2TXLivePlayer {
    /** V2TXLiveCode values. */
    public static final int V2TXLIVE_OK = 0;
    public static final int V2TXLIVE_ERROR_INVALID_PARAMETER = -2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private V2TXLivePlayerObserver observer;
    private TXCloudVideoView renderView;
    private boolean playing;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        renderView = view;
        return V2TXLIVE_OK;
    }

    @Override
    public int startLivePlay(String url) {
        if (url == null || url.isEmpty()) {
            return V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        playing = true;
        // Any non-empty URL counts as playable and onError is never sent, so even an unreachable
        // stream reports connected and playing.
        mainHandler.post(() -> {
            V2TXLivePlayerObserver o = observer;
            // A stop that came first cancels the reports of this start.
            if (playing && o != null) {
                o.onConnected(this, new Bundle());
                o.onVideoPlaying(this, true, new Bundle());
            }
        });
        return V2TXLIVE_OK;
    }

    @Override
    public int stopPlay() {
        playing = false;
        return V2TXLIVE_OK;
    }

    @Override
    public int isPlaying() {
        return playing ? 1 : 0;
    }
}
