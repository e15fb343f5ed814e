/*
 * Shows one MediaItem in a fragment and lets it be cropped. The item and its index arrive through
 * arguments, and a crop is launched against the hosting Activity. When the result is passed back,
 * the item's cropPath is updated, the image redrawn and the listener told the index and new path.
 */
package com.evnora.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.braredex.uhouzz.ucrop.UCrop;
import com.evnora.data.MediaItem;

import java.io.File;

/**
 * 编辑页里的一张图：显示图片（裁剪过则显示裁剪结果），可用 uCrop 裁剪。
 * 裁剪由 Activity 发起（请求码 69），结果由 EditListPicActivity 转回 onActivityResult。
 */
public class EditPicFragment extends Fragment {
    /**
     * Read back from the arguments in onCreate; a finished crop sets cropPath on this object.
     */
    private MediaItem item;
    private int position;
    private ImageView imageView;
    private UpdateListData updateListData;

    public static EditPicFragment newInstance(MediaItem item, int position) {
        EditPicFragment fragment = new EditPicFragment();
        Bundle args = new Bundle();
        args.putParcelable("object", item);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public void setUpdateListData(UpdateListData updateListData) {
        this.updateListData = updateListData;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, as newInstance
        // supplies them.
        item = requireArguments().getParcelable("object");
        position = requireArguments().getInt("position");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        show();
        return imageView;
    }

    private void show() {
        // imageView is null before onCreateView, so this does nothing until the view exists.
        if (imageView != null && item != null) {
            Glide.with(this).load(TextUtils.isEmpty(item.cropPath) ? item.path : item.cropPath).into(imageView);
        }
    }

    /**
     * 裁剪原图，结果写到缓存目录的新文件
     */
    public void startPhotoZoomByUCrop() {
        if (item == null || TextUtils.isEmpty(item.path)) {
            return;
        }
        Activity activity = requireActivity();
        // A timestamped name gives each crop its own file, so an earlier crop is not overwritten.
        File out = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // Always crops from path, never from an earlier cropPath; start(activity) delivers the
        // result to the Activity, not to this fragment.
        UCrop.of(Uri.fromFile(new File(item.path)), Uri.fromFile(out)).start(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            Uri output = UCrop.getOutput(data);
            if (output == null) {
                return;
            }
            // For a file uri, getPath gives the local file path, which show and the listener then
            // use.
            item.cropPath = output.getPath();
            show();
            if (updateListData != null) {
                updateListData.updateListData(position, item.cropPath);
            }
        }
    }

    /**
     * Receives this fragment's position and the new crop path after each successful crop; it is
     * set through setUpdateListData.
     */
    public interface UpdateListData {
        void updateListData(int currentPosition, String outputUri);
    }
}
