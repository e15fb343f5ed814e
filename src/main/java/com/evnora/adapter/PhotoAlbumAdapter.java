/*
 * Shows MediaItems as square cells and tracks selection in two places. One is each item's
 * isSelected and selectNum fields. The other is selectList, which holds the chosen items in click
 * order. A click toggles an item, renumbers the whole selection and redraws.
 */
package com.evnora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnora.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：方形缩略图，点击切换选中，选中项右上角显示选择顺序（selectNum）。
 */
public class PhotoAlbumAdapter extends BaseAdapter {
    private final Context context;
    private final List<MediaItem> list = new ArrayList<>();
    /**
     * Public and returned as-is by getSelectList, so callers see, and can change, the same list
     * the adapter renumbers.
     */
    public List<MediaItem> selectList = new ArrayList<>();

    public PhotoAlbumAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MediaItem> data) {
        // Copies into the adapter's own list; later changes to the passed list do not show until
        // setData is called again.
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public List<MediaItem> getSelectList() {
        return selectList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            ImageView image = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Height uses the width spec so thumbnails are square.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Child order is relied on below: index 0 is the image, index 1 the number badge.
            cell.addView(image);
            TextView num = new TextView(context);
            num.setTextColor(Color.WHITE);
            num.setBackgroundColor(Color.argb(0xCC, 0xFF, 0x44, 0x44));
            num.setGravity(Gravity.CENTER);
            cell.addView(num, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
        }
        final MediaItem item = list.get(position);
        Glide.with(context).load(item.path).into((ImageView) cell.getChildAt(0));
        TextView num = (TextView) cell.getChildAt(1);
        num.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        num.setText(String.valueOf(item.selectNum));
        // Set on every bind because a recycled cell may now show a different item.
        cell.setOnClickListener(v -> toggle(item));
        return cell;
    }

    // 切换选中，并按选择顺序重新编号
    private void toggle(MediaItem item) {
        item.isSelected = !item.isSelected;
        if (item.isSelected) {
            selectList.add(item);
        } else {
            item.selectNum = 0;
            // remove uses equals, which MediaItem does not override, so the exact object is
            // removed.
            selectList.remove(item);
        }
        // Example: A, B, C selected get 1, 2, 3; deselecting B sets it to 0, and A and C become 1
        // and 2.
        for (int i = 0; i < selectList.size(); i++) {
            selectList.get(i).selectNum = i + 1;
        }
        notifyDataSetChanged();
    }
}
