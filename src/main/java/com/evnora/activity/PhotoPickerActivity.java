/*
 * Opens the system photo picker and routes what is chosen. onCreate reads maxCount, containVideo,
 * fromType and tagIndex and registers a single and a multiple picker launcher. openPhotoPicker
 * launches one of them, limited to videos when containVideo is true and to images otherwise. Both
 * callbacks pass the chosen uris to handleSelectedMedia, which turns each into a MediaItem through
 * createMediaItemFromUri, hands the list to processSelectedMedia, and finishes. A list holding a
 * video goes straight to its fromType destination, while an image-only list goes to
 * EditListPicActivity for cropping.
 */
package com.evnora.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;
import com.evnora.data.MediaItem;
import com.braredex.uhouzz.ZZApplication;

import media.FilePathHelper;
import media.MimeTypeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 照片选择页面
 * 使用系统照片选择器
 */
public class PhotoPickerActivity extends FragmentActivity {
    
    
    /**
     * Defaults to 1, which opens the single picker.
     */
    private int maxCount;
    private boolean containVideo;
    /**
     * Read from the "fromType" key here but forwarded to EditListPicActivity as "from_type".
     * Defaults to 0, the publish route.
     */
    private int fromType;
    private String tagIndex = "";
    
    // 系统照片选择器
    private ActivityResultLauncher<PickVisualMediaRequest> pickSingleMedia;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;
    
    /**
     * 启动照片选择页面
     */
    public static void start(Context context, int maxCount, boolean containVideo, int fromType, String tagIndex) {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("containVideo", containVideo);
        intent.putExtra("fromType", fromType);
        intent.putExtra("tagIndex", tagIndex);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 获取传入参数
        maxCount = getIntent().getIntExtra("maxCount", 1);
        containVideo = getIntent().getBooleanExtra("containVideo", false);
        fromType = getIntent().getIntExtra("fromType", 0);
        tagIndex = getIntent().getStringExtra("tagIndex");
        
        // 初始化系统照片选择器
        // 多选照片选择器
        pickMultipleMedia = registerForActivityResult(
                new ActivityResultContracts.PickMultipleVisualMedia(maxCount > 1 ? Math.min(maxCount, 50) : 50),
                uris -> {
                    // A cancelled pick gives null or an empty list and closes the activity with
                    // nothing delivered.
                    if (uris != null && !uris.isEmpty()) {
                        handleSelectedMedia(uris);
                    } else {
                        finish();
                    }
                }
        );
        
        // 单选照片选择器
        pickSingleMedia = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    // The single uri is wrapped in a one-element list so both pickers share
                    // handleSelectedMedia.
                    if (uri != null) {
                        handleSelectedMedia(Arrays.asList(uri));
                    } else {
                        finish();
                    }
                }
        );
        
        // 直接打开系统照片选择器（重建时选择器已在显示，结果回到上面注册的回调）
        if (savedInstanceState == null) {
            openPhotoPicker();
        }
    }
    
    /**
     * 打开系统照片选择器
     */
    private void openPhotoPicker() {
        try {
            // With containVideo true the picker offers only videos, so images cannot be picked in
            // that mode; with false it offers only images.
            PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                    .setMediaType(containVideo ? 
                        ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE : 
                        ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build();
            
            // maxCount 1 gives the single picker, and any other value gives the multi picker
            // capped at maxCount, at most 50 (50 when maxCount is below 1). Both launchers are
            // registered in onCreate because AndroidX accepts registerForActivityResult only
            // before the activity is started.
            if (maxCount == 1) {
                pickSingleMedia.launch(request);
            } else {
                pickMultipleMedia.launch(request);
            }
        } catch (Exception e) {
            // A launch failure is logged and the activity closes.
            LogUtils.e("打开照片选择器失败: " + e.getMessage());
            finish();
        }
    }
    
    /**
     * 处理选择的媒体文件
     */
    private void handleSelectedMedia(List<Uri> uris) {
        // Uris that fail to convert, and videos when containVideo is false, come back null and are
        // dropped.
        List<MediaItem> selectedList = new ArrayList<>();
        for (Uri uri : uris) {
            MediaItem mediaItem = createMediaItemFromUri(uri);
            if (mediaItem != null) {
                selectedList.add(mediaItem);
            }
        }
        
        if (selectedList.size() > 0) {
            processSelectedMedia(selectedList);
        }
        // The activity closes after routing, even when nothing was usable; an activity started in
        // processSelectedMedia still opens.
        finish();
    }
    
    /**
     * 从Uri创建MediaItem
     */
    private MediaItem createMediaItemFromUri(Uri uri) {
        try {
            MediaItem mediaItem = new MediaItem();
            
            // 获取MIME类型
            String mimeType = MimeTypeHelper.getMimeType(this, uri);
            
            // 获取文件路径
            String path = FilePathHelper.getPath(this, uri, mimeType);
            
            // Both the resolved path and the original uri are kept on the item.
            mediaItem.path = path;
            mediaItem.uri = uri;
            // A null or non-video MIME type counts as an image.
            mediaItem.isVideo = mimeType != null && mimeType.startsWith("video/");
            mediaItem.isSelected = true;
            
            // 如果是视频但不允许选择视频，返回null
            if (mediaItem.isVideo && !containVideo) {
                return null;
            }
            
            return mediaItem;
        } catch (Exception e) {
            // Any failure while reading the uri drops only this item.
            LogUtils.e("创建MediaItem失败: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 处理选中的媒体文件
     */
    private void processSelectedMedia(List<MediaItem> selectedList) {
        // The first video in the list decides the route for the whole list, images included. For
        // example, with [image, video, image] the first image is passed over, the video sends all
        // three items to the fromType destination, and the method returns without opening
        // EditListPicActivity.
        for (final MediaItem mediaItem : selectedList) {
            if (mediaItem.isVideo) {
                if (fromType == 0) {
                    Intent intent = new Intent(this, ShortVideoPublishActivity.class);
                    // The cast holds because handleSelectedMedia builds the list as an ArrayList.
                    intent.putParcelableArrayListExtra("object", (ArrayList<? extends Parcelable>) selectedList);
                    intent.putExtra("isNewAdd", false);
                    startActivity(intent);
                } else if (fromType == 1) {
                    // 添加详细日志
                    LogUtils.e("=== PhotoPickerActivity ===", "开始查找组件 - tagIndex: " + tagIndex);
                    LogUtils.e("=== PhotoPickerActivity ===", "列表大小: " + ZZApplication.getInstance().uploadImageVideos.size());
                    
                    // The first loop only logs every tag; the second refreshes the first view
                    // whose tag text equals tagIndex.
                    if (ZZApplication.getInstance().uploadImageVideos.size() > 0) {
                        // 检查所有组件的tagIndex
                        for (int i = 0; i < ZZApplication.getInstance().uploadImageVideos.size(); i++) {
                            LogUtils.e("=== PhotoPickerActivity ===", "组件[" + i + "] tagIndex: " + 
                                ZZApplication.getInstance().uploadImageVideos.get(i).getTag().toString());
                        }
                        
                        for (int i = 0; i < ZZApplication.getInstance().uploadImageVideos.size(); i++) {
                            if (tagIndex.equals(ZZApplication.getInstance().uploadImageVideos.get(i).getTag().toString())) {
                                LogUtils.e("=== PhotoPickerActivity ===", "✅ 找到匹配组件，开始刷新");
                                ZZApplication.getInstance().uploadImageVideos.get(i).refresh(selectedList);
                                return;
                            }
                        }
                        LogUtils.e("=== PhotoPickerActivity ===", "❌ 未找到匹配的组件！");
                    } else {
                        LogUtils.e("=== PhotoPickerActivity ===", "❌ 列表为空！");
                    }
                } else {
                    if (ZZApplication.getInstance().uploadMediaViews.size() > 0) {
                        ZZApplication.getInstance().uploadMediaViews.get(0).addMedia(selectedList);
                    }
                }
                // Reached for fromType values other than 1, and when no tag matched, so the list
                // is delivered at most once.
                return;
            }
        }
        LogUtils.e("=== PhotoPickerActivity ===", "跳转到 EditListPicActivity - tagIndex: " + tagIndex);
        // Only lists with no video get here, and they go to cropping. With no index extra,
        // EditListPicActivity opens on the first item.
        Intent intent = new Intent(this, EditListPicActivity.class);
        intent.putParcelableArrayListExtra("object", (ArrayList<? extends Parcelable>) selectedList);
        intent.putExtra("isNewAdd", false);
        intent.putExtra("tagIndex", tagIndex);
        intent.putExtra("from_type", fromType);
        startActivity(intent);
    }
}
