// Plain stand-in for the UMeng share SDK's image type com.umeng.socialize.media.UMImage (SDK not served here):
// an image to share, given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
