/*
 * The same grid as UploadImageVideo, but register is overridden so the view tracks itself in a
 * separate application-wide list; screens that use that list therefore see only these views.
 * addMedia simply appends through refresh.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.util.AttributeSet;

import com.braredex.uhouzz.ZZApplication;
import com.evnora.data.MediaItem;

import java.util.List;

/**
 * “下一步”流程里的媒体网格，与 UploadImageVideo 相同，但显示期间登记在
 * ZZApplication.uploadMediaViews 里，选图页把结果交给第一个。
 */
public class UploadMediaView extends UploadImageVideo {

    public UploadMediaView(Context context) {
        super(context);
    }

    public UploadMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addMedia(List<MediaItem> list) {
        refresh(list);
    }

    @Override
    protected void register(boolean attached) {
        List<UploadMediaView> views = ZZApplication.getInstance().uploadMediaViews;
        views.remove(this);
        if (attached) {
            views.add(this);
        }
    }
}
