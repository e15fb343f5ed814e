/*
 * Builds the publish screen in code. The media list is filled from the intent or from the saved
 * draft and shown in a three-column grid. It grows with results from the album activity, and is
 * either cleared on publish or saved back as JSON on back. The adapter wraps the list field
 * itself, so every change to list followed by notifyDataSetChanged shows in the grid.
 */
package com.evnora.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnora.data.MediaItem;
import com.evnora.event.UploadBeginEvent;
import com.evnora.utils.ShortVideoPublishUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布页：显示所选媒体（extra "object"），可追加，发布时通知开始上传。
 * 没有 extra 时打开上次未发布的草稿；未发布就返回时存为草稿。
 */
public class ShortVideoPublishActivity extends AppCompatActivity {
    private static final int REQUEST_ADD = 101;
    /**
     * Backs the adapter directly; ArrayAdapter keeps this reference, so additions here appear
     * after notifyDataSetChanged.
     */
    private final ArrayList<MediaItem> list = new ArrayList<>();
    private ArrayAdapter<MediaItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<MediaItem> picked = getIntent().getParcelableArrayListExtra("object");
        String draft = ShortVideoPublishUtils.getShortVideoPublish();
        // An intent list wins over any draft; the draft is read either way but used only when no
        // list came in.
        if (picked != null) {
            list.addAll(picked);
        } else if (!TextUtils.isEmpty(draft)) {
            // The TypeToken keeps the generic element type for Gson; uri is transient, so draft
            // items come back without it.
            list.addAll(new Gson().<List<MediaItem>>fromJson(draft, new TypeToken<List<MediaItem>>() {
            }.getType()));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Resource id 0 is never inflated because getView is overridden.
        adapter = new ArrayAdapter<MediaItem>(this, 0, list) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Height gets the width spec, so each cell is square at the column width.
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                MediaItem item = getItem(position);
                // Crop first, then video thumbnail, then original: an uncropped video with a
                // thumbnail shows videoThumbPath.
                String path = !TextUtils.isEmpty(item.cropPath) ? item.cropPath : !TextUtils.isEmpty(item.videoThumbPath) ? item.videoThumbPath : item.path;
                Glide.with(ShortVideoPublishActivity.this).load(path).into(image);
                return image;
            }
        };
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        Button add = new Button(this);
        add.setText("添加");
        add.setOnClickListener(v -> {
            Intent intent = new Intent(this, ShortVideoMain2Activity.class);
            intent.putExtra("isNewAdd", true);
            startActivityForResult(intent, REQUEST_ADD);
        });
        Button publish = new Button(this);
        publish.setText("发布");
        publish.setOnClickListener(v -> publish());
        bar.addView(add, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(publish, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    private void publish() {
        // An empty list publishes nothing and keeps the screen open.
        if (list.isEmpty()) {
            return;
        }
        // The draft is cleared before the event goes out, and finish does not pass through
        // onBackPressed, so no draft is saved afterwards.
        ShortVideoPublishUtils.setShortVideoPublish("");
        EventBus.getDefault().post(new UploadBeginEvent());
        finish();
    }

    /**
     * 相册追加：结果码 102，所选媒体在 extra "object"
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the album's 102 result appends; a cancel or any other code leaves the list
        // unchanged.
        if (requestCode == REQUEST_ADD && resultCode == 102 && data != null) {
            List<MediaItem> added = data.getParcelableArrayListExtra("object");
            if (added != null) {
                list.addAll(added);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An empty list stores the empty string, which clears the draft rather than saving an
        // empty JSON array.
        ShortVideoPublishUtils.setShortVideoPublish(list.isEmpty() ? "" : new Gson().toJson(list));
        super.onBackPressed();
    }
}
