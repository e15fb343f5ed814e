/*
 * A JzvdStd player driven by a Weex video component. Setters configure the url, poster, scaling,
 * fullscreen orientation and autoplay, and the overridden state callbacks report start, pause,
 * finish and fail back to the bound component. Autoplay works in either order: setting the url
 * starts playback if autoPlay is already on, and turning autoPlay on starts it if a source is set
 * and the player is idle. setCoverFit and setJzvdFullScrennVertical change static Jzvd settings,
 * so they affect every player in the process.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.braredex.uhouzz.weexcomponent.WeexJzvdStd;

import java.util.HashMap;

/**
 * Weex 视频组件 WeexJzvdStd 的宿主播放器。播放状态以 Weex video 的事件名
 * start / pause / finish / fail 发给组件。
 */
public class VideoView extends JzvdStd {
    private WeexJzvdStd component;
    private boolean autoPlay;

    public VideoView(Context context) {
        super(context);
    }

    public void setJzvdStdUrl(String url) {
        setUp(url, "");
        if (autoPlay) {
            startVideo();
        }
    }

    public void setJzvdStdImgUrl(String url) {
        Glide.with(getContext()).load(url).into(posterImageView);
    }

    /**
     * 地址已设置且还未播放时，设为自动播放会立即开始
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay && jzDataSource != null && state == STATE_NORMAL) {
            startVideo();
        }
    }

    /**
     * true 时封面和画面都裁剪铺满，false 时完整显示
     */
    public void setCoverFit(boolean coverFit) {
        posterImageView.setScaleType(coverFit ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        Jzvd.setVideoImageDisplayType(coverFit ? VIDEO_IMAGE_DISPLAY_TYPE_FILL_SCROP : VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
    }

    /**
     * 全屏时竖屏还是横屏
     */
    public void setJzvdFullScrennVertical(boolean vertical) {
        Jzvd.FULLSCREEN_ORIENTATION = vertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public void setComponent(WeexJzvdStd component) {
        this.component = component;
    }

    public void pauseVideo() {
        if (state == STATE_PLAYING && mediaInterface != null) {
            // Pauses the media directly and then runs onStatePause itself, so the pause event
            // still reaches the component; this does nothing unless the player is playing.
            mediaInterface.pause();
            onStatePause();
        }
    }

    /**
     * 全屏时退出全屏
     */
    public void onBackPressed() {
        Jzvd.backPress();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        fire("start");
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        fire("pause");
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        fire("finish");
    }

    @Override
    public void onStateError() {
        super.onStateError();
        fire("fail");
    }

    private void fire(String event) {
        if (component != null) {
            // Events carry an empty map, so only the event name tells the component what happened.
            component.fireEvent(event, new HashMap<>());
        }
    }
}
