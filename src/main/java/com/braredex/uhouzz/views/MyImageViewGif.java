/*
 * An ImageView that plays an animated GIF through Glide after mapping Weex-style sources to URLs
 * Glide can load.
 */
package com.braredex.uhouzz.views;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * 播放 GIF 的 ImageView（Weex 组件 WeexImageViewGif 的宿主）。
 */
public class MyImageViewGif extends AppCompatImageView {

    public MyImageViewGif(Context context) {
        super(context);
    }

    /**
     * src 的写法同 Weex 图片："//host/a.gif" 补 http:，"/images/a.gif" 取打包的 assets/dist/images/a.gif。
     */
    public void setGif(String src) {
        String url = src;
        if (src.startsWith("//")) {
            url = "http:" + src;
        } else if (src.startsWith("/images")) {
            url = "file:///android_asset/dist" + src;
        }
        Glide.with(getContext()).asGif().load(url).into(this);
    }
}
