package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.braredex.uhouzz.R;

/**
 * 使用相机、定位等设备能力前的检查与说明弹框。
 */
public class AppCheckUtils {

    public interface AppCheckCallback {
        void success();

        void fail();
    }

    public interface LocationCallback {
        void success();

        void fail();
    }

    /** 页面还在且用户已同意隐私政策才可以继续 */
    public static void check(Activity activity, AppCheckCallback callback) {
        if (activity != null && !activity.isFinishing() && AppBootstrap.isAllAgreed()) {
            callback.success();
        } else {
            callback.fail();
        }
    }

    /**
     * 申请定位权限前先说明用途（scene 为使用场景，仅记日志）。拒绝时记下时间（SP refuceLocation），
     * 网页据此两天内不再询问。
     */
    public static void checkWithPrompt(Activity activity, String scene, final LocationCallback callback) {
        LogUtils.v("location prompt: " + scene);
        new MaterialDialog.Builder(activity)
                .title(R.string.str_permission_apply_title)
                .content(R.string.str_location_permission_tips)
                .cancelable(false)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> callback.success())
                .onNegative((dialog, which) -> {
                    SPUtils.getInstance().put("refuceLocation", System.currentTimeMillis());
                    callback.fail();
                })
                .show();
    }

    /** 权限被拒后的提示：去系统设置里本应用的详情页开启 */
    public static void showPermissionDeniedDialog(final Activity activity, String message) {
        new MaterialDialog.Builder(activity)
                .title(R.string.str_permission_apply_title)
                .content(message)
                .positiveText(R.string.str_permission_apply)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }
}
