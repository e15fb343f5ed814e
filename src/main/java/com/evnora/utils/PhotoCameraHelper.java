/*
 * Opens the camera screen from the current top activity after two gates. First AppCheckUtils.check
 * must report success, and then the CAMERA permission must be granted through XXPermissions. Every
 * refusal shows the same toast, and a failed app check does nothing. fromType and tagIndex are
 * passed unchanged to PhotoCameraActivity.start.
 */
package com.evnora.utils;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evnora.activity.PhotoCameraActivity;
import com.braredex.uhouzz.R;
import com.braredex.uhouzz.utils.ActivityStack;
import com.braredex.uhouzz.utils.AppCheckUtils;

import java.util.List;

public class PhotoCameraHelper {

    public static void openPhotoCamera(int fromType, String tagIndex) {
        // This one activity serves as the context for the app check, the permission request, the
        // toast strings and the start of the camera screen.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        AppCheckUtils.check(activity, new AppCheckUtils.AppCheckCallback() {
            @Override
            public void success() {
                XXPermissions.with(activity).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(@NonNull List<String> grantedPermissions, boolean all) {
                        // A partial grant is treated as a refusal, and no screen is opened.
                        if (!all) {
                            ToastUtils.showShort(activity.getString(R.string.open_camera_permission));
                            return;
                        }
                        // CAMERA is checked again before the screen starts, and if it is not held
                        // the same toast is shown.
                        if (XXPermissions.isGranted(activity, Manifest.permission.CAMERA)) {
                            PhotoCameraActivity.start(activity, fromType, tagIndex);
                        } else {
                            ToastUtils.showShort(activity.getString(R.string.open_camera_permission));
                        }
                    }

                    @Override
                    public void onDenied(@NonNull List<String> deniedPermissions, boolean never) {
                        ToastUtils.showShort(activity.getString(R.string.open_camera_permission));
                    }
                });
            }

            @Override
            public void fail() {
            }
        });
    }
}
