/*
 * Plays a single video item in the MyJzvdStd player. initData reads the MediaItem from the
 * "object" extra. initView sets the thumbnail and the source: the local path when it is present,
 * otherwise the remote cover url and video_url when both are set. onDestroy releases every Jzvd
 * player before the activity goes away.
 */
package com.evnora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.evnora.data.MediaItem;
import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.utils.ActivityUtils;
import com.braredex.uhouzz.utils.StringUtils2;
import com.braredex.uhouzz.views.MyJzvdStd;

/**
 * 预览视频
 */
public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.video)
    MyJzvdStd video;

    /**
     * Filled by initData from the "object" extra; when it is null, initView only wires the back
     * button.
     */
    private MediaItem mediaItem;

    @Override
    public void firstRequest(int requestCode) {
    }

    @Override
    protected int getLayoudId() {
        return R.layout.activity_preview_video;
    }

    @Override
    public String getTitleString() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {//使状态栏成为透明的
        // Runs before super.onCreate, ahead of the base class's own setup.
        ActivityUtils.setStatusBarTransparent(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("object")) {
                mediaItem = intent.getParcelableExtra("object");
            }
        }
    }

    @Override
    public void initView() {
        ivBack.setOnClickListener(this);

        if (mediaItem != null) {
            // A local path wins and serves as both the thumbnail and the video source.
            if (!StringUtils2.isEmpty(mediaItem.path)) {
                Glide.with(this).asDrawable().load(mediaItem.path).into(video.thumbImageView);
                video.setUp(mediaItem.path, "");
            } else {
                // For a remote item the cover image is url and the stream is video_url. Both must
                // be non-empty, otherwise no source is set.
                if (!StringUtils2.isEmpty(mediaItem.url) && !StringUtils2.isEmpty(mediaItem.video_url)) {
                    Glide.with(this).asDrawable().load(mediaItem.url).into(video.thumbImageView);
                    video.setUp(mediaItem.video_url, "");
                }
            }

            // The player's bottom controls are hidden.
            video.bottomContainer.setVisibility(View.GONE);

            video.setOnClickBlankListener(new MyJzvdStd.OnClickBlankListener() {
                @Override
                public void clickBlank() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (video != null) {
            // Releases every Jzvd player, not only this one, so playback stops before the activity
            // is destroyed.
            Jzvd.releaseAllVideos();
        }
        super.onDestroy();
    }
}
