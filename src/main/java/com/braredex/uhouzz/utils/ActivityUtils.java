package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;

/**
 * 窗口与状态栏设置（在 super.onCreate 之前调用的几项）。
 */
public class ActivityUtils {

    /** 主页：透明状态栏，深色状态栏文字 */
    public static void setup(Activity activity) {
        setStatusBarTransparent(activity, true);
    }

    /** 弹框样式的页面：透明状态栏，浅色文字（下层页面透出） */
    public static void beforeCreate(Activity activity) {
        setStatusBarTransparent(activity, false);
    }

    public static void enableFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 内容延伸到状态栏下；lightMode 为 true 时状态栏图标为深色。
     */
    public static void setStatusBarTransparent(Activity activity, boolean lightMode) {
        BarUtils.transparentStatusBar(activity);
        BarUtils.setStatusBarLightMode(activity, lightMode);
    }

    public static void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }
}
