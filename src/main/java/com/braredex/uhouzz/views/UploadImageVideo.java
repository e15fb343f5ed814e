/*
 * A three-column media grid backed by UpImageVideoAdapter. The adapter's list holds real media
 * plus placeholder entries with showType 1, and every change goes through current(), which strips
 * those placeholders before refreshList rebuilds the list. Attaching and detaching the view adds
 * it to and removes it from an application-wide list, so other screens can find it and call
 * refresh. setTag keeps the adapter's tagIndex equal to the tag.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.braredex.uhouzz.ZZApplication;
import com.braredex.uhouzz.adapters.UpImageVideoAdapter;
import com.evnora.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 三列的图片/视频上传网格（UpImageVideoAdapter），末尾是“添加”项。显示期间登记在
 * ZZApplication.uploadImageVideos 里，选图、拍照页按 tag（即 tagIndex）找到它再 refresh。
 * 宿主需设置 adapter 的 uploadConfig 和 wxComponent。
 */
public class UploadImageVideo extends GridView {
    public final UpImageVideoAdapter adapter;

    public UploadImageVideo(Context context) {
        this(context, null);
    }

    public UploadImageVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(3);
        adapter = new UpImageVideoAdapter(context);
        adapter.setUploadConfig("");
        // 上传进度可能在后台线程回调
        adapter.setDataChangedListener(() -> post(adapter::notifyDataSetChanged));
        // Removes the entry from the list the adapter hands over, then rebuilds from current() so
        // placeholders are filtered out before refreshList runs.
        adapter.setDeleteListener((items, position) -> {
            items.remove(position);
            adapter.refreshList(current());
        });
        adapter.refreshList(new ArrayList<>());
        setAdapter(adapter);
    }

    /**
     * tag 同时是选图页回传时用的 tagIndex
     */
    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        adapter.setTagIndex(String.valueOf(tag));
    }

    /**
     * 把新选的媒体接在已有的后面
     */
    public void refresh(List<MediaItem> list) {
        List<MediaItem> items = current();
        // Works on the filtered copy, so an add placeholder never ends up between old and new
        // media.
        items.addAll(list);
        adapter.refreshList(items);
    }

    // 去掉“添加”占位项后的已有媒体
    private List<MediaItem> current() {
        List<MediaItem> items = new ArrayList<>();
        for (MediaItem item : adapter.getMediaList()) {
            if (item.showType != 1) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 按内容撑开高度，放在可滚动的页面里时全部显示
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        register(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        register(false);
        super.onDetachedFromWindow();
    }

    protected void register(boolean attached) {
        List<UploadImageVideo> views = ZZApplication.getInstance().uploadImageVideos;
        // Removing first keeps the list free of duplicates if attach runs twice.
        views.remove(this);
        if (attached) {
            views.add(this);
        }
    }
}
