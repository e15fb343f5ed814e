// Plain stand-in for the UMeng share SDK's com.umeng.socialize.ShareAction (SDK not served here):
// collects platform and media; share() has no share service to hand them to and only logs.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {
    private SHARE_MEDIA platform;
    private Object media;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(com.umeng.socialize.media.UMMin media) {
        this.media = media;
        return this;
    }

    public ShareAction withMedia(com.umeng.socialize.media.UMWeb media) {
        this.media = media;
        return this;
    }

    public void share() {
        Log.i("ShareAction", "no share SDK: " + platform + " " + media);
    }
}
