package com.braredex.uhouzz.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * 进程判断与页面跳转防重。
 */
public class ActivityGuard {

    private static final long MIN_INTERVAL_MS = 1000;
    private static long lastJumpTime;

    /** 进程名等于包名即主进程；取不到进程名时按主进程处理 */
    public static boolean isMainProcess(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        return name == null || name.equals(context.getPackageName());
    }

    /** 1 秒内的第二次跳转被拦下 */
    public static synchronized boolean shouldBlock() {
        long now = System.currentTimeMillis();
        if (now - lastJumpTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastJumpTime = now;
        return false;
    }
}
