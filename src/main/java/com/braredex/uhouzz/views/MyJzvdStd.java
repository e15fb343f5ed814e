/*
 * Extends the JzvdStd player to expose its poster image as thumbImageView and to tell an optional
 * listener about every tap on the video surface.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

/**
 * 标准播放器，点击画面空白处时通知 OnClickBlankListener。
 * thumbImageView 即封面图（JzvdStd 7 的 posterImageView）。
 */
public class MyJzvdStd extends JzvdStd {
    public ImageView thumbImageView;
    private OnClickBlankListener onClickBlankListener;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Assigned after super.init, so posterImageView already exists when it is copied.
        thumbImageView = posterImageView;
    }

    public void setOnClickBlankListener(OnClickBlankListener onClickBlankListener) {
        this.onClickBlankListener = onClickBlankListener;
    }

    @Override
    protected void clickSurfaceContainer() {
        // The player's own tap handling runs first; the listener, if one is set, is called after
        // it.
        super.clickSurfaceContainer();
        if (onClickBlankListener != null) {
            onClickBlankListener.clickBlank();
        }
    }

    public interface OnClickBlankListener {
        void clickBlank();
    }
}
