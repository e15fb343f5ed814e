/*
 * Weex video component backed by VideoView. Attributes for the video URL, placeholder image, auto
 * play, cover fit and vertical full screen are handed to the view, and JavaScript can call
 * pause(). Activity pause and back events from the Weex instance are forwarded so playback stops
 * and the view can react before the base class handles them.
 */
package com.braredex.uhouzz.weexcomponent;

import android.content.Context;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.views.VideoView;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

/**
 * 功能描述：视频播放组件
 */
public class WeexJzvdStd extends WXComponent<VideoView> {

    public WeexJzvdStd(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @JSMethod()
    public void pause() {
        LogUtils.v("videoPause");
        // The host view may not exist yet when JavaScript calls this, and the call is skipped
        // then.
        if (getHostView() != null) {
            getHostView().pauseVideo();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        LogUtils.v("onActivityResume");
    }

    @Override
    public void onActivityPause() {
        // The video is paused before the base class processes the pause.
        if (getHostView() != null) {
            LogUtils.v("onActivityPause");
            getHostView().pauseVideo();
        }
        super.onActivityPause();
    }

    @Override
    public boolean onActivityBack() {
        if (getHostView() != null) {
            // The view sees back first, and the base class's return value decides whether back is
            // consumed.
            getHostView().onBackPressed();
        }
        return super.onActivityBack();
    }

    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
        LogUtils.v("autoPlay:" + autoPlay);
        getHostView().setAutoPlay(autoPlay);
    }

    @WXComponentProp(name = "video_url")
    public void initVideoUrl(String video_url) {
        LogUtils.v("video_url:" + video_url);
        if (!StringUtils2.isEmpty(video_url)) {
            VideoView videoView = getHostView();
            videoView.setJzvdStdUrl(video_url);
            // The view receives this component only together with a non-empty URL.
            videoView.setComponent(this);
        }
    }

    @WXComponentProp(name = "placeholder_url")
    public void initImgUrl(String placeholder_url) {
        LogUtils.v("placeholder_url:" + placeholder_url);
        if (!StringUtils2.isEmpty(placeholder_url)) {
            // Empty placeholder values are ignored, keeping any earlier image.
            getHostView().setJzvdStdImgUrl(placeholder_url);
        }
    }

    @WXComponentProp(name = "coverFit")
    public void setCoverFit(boolean coverFit) {
        LogUtils.v("coverFit:" + coverFit);
        getHostView().setCoverFit(coverFit);
    }

    @WXComponentProp(name = "fullScreenVertical")
    public void fullScreenPortrait(boolean fullScreenVertical) {
        LogUtils.v("fullScreenVertical:" + fullScreenVertical);
        getHostView().setJzvdFullScrennVertical(fullScreenVertical);
    }

    @Override
    protected VideoView initComponentHostView(@NonNull Context context) {
        return new VideoView(context);
    }
}
