package com.braredex.uhouzz.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 是否安装了某个应用（Android 11 起需在清单 <queries> 里声明这些包名）。
 */
public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }
}
