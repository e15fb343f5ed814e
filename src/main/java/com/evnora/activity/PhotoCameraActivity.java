/*
 * Takes one photo with the system camera and delivers it to an upload view. onCreate reads
 * from_type and tagIndex and requests CAMERA through XXPermissions; openCamera then launches
 * ACTION_IMAGE_CAPTURE to write into a cache file exposed through a FileProvider uri. photoPath is
 * the state shared across these steps: onSaveInstanceState saves it, recreation restores it, and
 * onActivityResult and handlePhoto read it. After a successful capture, handlePhoto wraps the file
 * in a single MediaItem and gives it to the tagged view (fromType 1) or to the first upload media
 * view. The activity finishes after any camera result.
 */
package com.evnora.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evnora.data.MediaItem;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.ZZApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机页面
 */
public class PhotoCameraActivity extends FragmentActivity {
    
    /**
     * Defaults to 1 when the extra is absent, so a plain launch delivers to a tagged upload view.
     */
    private int fromType;
    private String tagIndex = "";
    /**
     * Absolute path of the file the camera writes into. It is set in openCamera, kept across
     * recreation, and must be non-null for a result to be used.
     */
    private String photoPath;
    private Uri photoUri;
    
    /**
     * Checked only in onRequestPermissionsResult; the XXPermissions request reports through its
     * own callback.
     */
    private static final int CAMERA_PERMISSION_CODE = 1001;
    private static final int TAKE_PHOTO_CODE = 1002;
    
    /**
     * 启动相机页面
     */
    public static void start(Context context, int fromType, String tagIndex) {
        Intent intent = new Intent(context, PhotoCameraActivity.class);
        intent.putExtra("from_type", fromType);
        intent.putExtra("tagIndex", tagIndex);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        fromType = getIntent().getIntExtra("from_type", 1);
        tagIndex = getIntent().getStringExtra("tagIndex");
        // 重建时相机已打开：恢复照片路径，结果回到 onActivityResult
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        if (photoPath != null) {
            // Returning here keeps a second camera from opening over the one still running.
            return;
        }
        
        // 检查相机权限
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean all) {
                // A partial grant shows the permission toast and closes the activity without a
                // camera.
                if (!all) {
                    ToastUtils.showShort(getString(R.string.open_camera_permission));
                    finish();
                    return;
                }else{
                    if (XXPermissions.isGranted(PhotoCameraActivity.this, Manifest.permission.CAMERA)) {
                        openCamera();
                    } else {
                        ToastUtils.showShort(getString(R.string.open_camera_permission));
                    }
                }
            }
    
            @Override
            public void onDenied(@NonNull List<String> permissions, boolean never) {
                // Any denial, including a permanent one, closes the activity after the toast.
                ToastUtils.showShort(getString(R.string.open_camera_permission));
                finish();
            }
        });
    }
    
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null; a null value on restore means no capture was started, so the
        // permission flow runs again.
        outState.putString("photoPath", photoPath);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera when the first result is granted, and closes the activity otherwise.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                finish();
            }
        }
    }
    
    private void openCamera() {
        try {
            // 创建时间戳命名的文件
            long time = System.currentTimeMillis();
            // The timestamp name gives each capture its own file in the app cache directory.
            File photoFile = new File(getCacheDir(), "photo_" + time + ".jpg");
            photoPath = photoFile.getAbsolutePath();
            
            // 获取Uri
            photoUri = FileProvider.getUriForFile(this, "com.braredex.uhouzzdis.fileProvider", photoFile);
            
            // 启动相机Intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With EXTRA_OUTPUT the camera writes the full image to photoUri and the returned data
            // intent is not used, so photoPath is the only reference to the photo.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, TAKE_PHOTO_CODE);
        } catch (Exception e) {
            LogUtils.e("打开相机失败: " + e.getMessage());
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == TAKE_PHOTO_CODE) {
            // A cancelled capture skips delivery; the activity closes either way.
            if (resultCode == RESULT_OK && photoPath != null) {
                // 拍照成功，处理选择结果
                handlePhoto();
            }
            // 关闭页面
            finish();
        }
    }
    
    private void handlePhoto() {
        // Builds a one-item list marked as a taken photo. Unlike picked images, it does not pass
        // through EditListPicActivity for cropping.
        List<MediaItem> list = new ArrayList<>();
        MediaItem mediaItem = new MediaItem();
        mediaItem.path = photoPath;
        mediaItem.isVideo = false;
        mediaItem.isSelected = true;
        mediaItem.isTakePhoto = true;
        list.add(mediaItem);
        
        if (fromType == 1) {
            // Only the first view whose tag text equals tagIndex is refreshed. When no views are
            // registered, nothing is delivered.
            if (ZZApplication.getInstance().uploadImageVideos.size() > 0) {
                for (int i = 0; i < ZZApplication.getInstance().uploadImageVideos.size(); i++) {
                    if (tagIndex.equals(ZZApplication.getInstance().uploadImageVideos.get(i).getTag().toString())) {
                        ZZApplication.getInstance().uploadImageVideos.get(i).refresh(list);
                        break;
                    }
                }
                finish();
            }
        } else {
            // Any other fromType gives the photo to the first upload media view.
            if (ZZApplication.getInstance().uploadMediaViews.size() > 0) {
                ZZApplication.getInstance().uploadMediaViews.get(0).addMedia(list);
                finish();
            }
        }
    }
}
