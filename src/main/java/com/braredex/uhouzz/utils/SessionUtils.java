/*
 * Logs out by delegating entirely to ZZApplication.logout, passing the calling activity.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;

import com.braredex.uhouzz.ZZApplication;

/**
 * Flutter 发起的退出登录：与原生退出相同（清会话、身份复位、发 LogoutEvent、回到主页）。
 */
public class SessionUtils {

    public static void clearSession(Activity activity) {
        ZZApplication.getInstance().logout(activity);
    }
}
