/*
 * Keeps one LinearLayout of thumbnails inside the scroll view and rebuilds it from scratch on
 * every notifyDataSetChanged. The rebuild marks mCurrentTab with a border and scrolls it toward
 * the centre. The setters only store the current tab and list; they are drawn on the next rebuild.
 */
package com.evnora.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.evnora.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的缩略图条，一项对应 ViewPager 的一页；当前项带白框并滚到可见处。
 * 点击只通知 OnItemClick，由页面切换 ViewPager。
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabs;
    /**
     * Shares the caller's list after setViewPager, so its changes appear on the next rebuild.
     */
    private List<MediaItem> items = new ArrayList<>();
    private int mCurrentTab;
    private OnItemClick onItemClick;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setViewPager(ViewPager viewPager, List<MediaItem> items) {
        this.items = items;
        mCurrentTab = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setmCurrentTab(int mCurrentTab) {
        // Stores the index only; call notifyDataSetChanged to move the border and scroll.
        this.mCurrentTab = mCurrentTab;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * 按当前数据重建缩略图（裁剪后显示 cropPath）
     */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        // 56 dp in pixels: at density 2, size is 112 and gap 14, so padding and border are 7.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        int gap = size / 8;
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setPadding(gap / 2, gap / 2, gap / 2, gap / 2);
            if (i == mCurrentTab) {
                GradientDrawable border = new GradientDrawable();
                border.setStroke(gap / 2, Color.WHITE);
                thumb.setBackground(border);
            }
            Glide.with(getContext()).load(TextUtils.isEmpty(item.cropPath) ? item.path : item.cropPath).into(thumb);
            final int position = i;
            thumb.setOnClickListener(v -> {
                if (onItemClick != null) {
                    onItemClick.onItemClick(position);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Only a left margin, so neighbours stand one gap apart, with one gap before the first
            // item.
            params.setMargins(gap, gap, 0, gap);
            tabs.addView(thumb, params);
        }
        // Posted so it runs after layout, when getLeft and getWidth hold real values; the bounds
        // check covers an empty list.
        post(() -> {
            if (mCurrentTab >= 0 && mCurrentTab < tabs.getChildCount()) {
                // Example: a tab at left 600 in a 400-wide view scrolls to 400; results below 0
                // are clamped to 0.
                smoothScrollTo(Math.max(0, tabs.getChildAt(mCurrentTab).getLeft() - getWidth() / 2), 0);
            }
        });
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }
}
