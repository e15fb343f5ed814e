// Plain stand-in for the Tencent live SDK's render view com.tencent.rtmp.ui.TXCloudVideoView (SDK not served
// here). An empty FrameLayout: no video is decoded, so nothing is drawn into it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the render surface; the stand-in holds none. */
    public void onDestroy() {
    }
}
