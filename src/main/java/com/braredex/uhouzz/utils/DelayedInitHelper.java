package com.braredex.uhouzz.utils;

import com.braredex.uhouzz.ZZApplication;

/**
 * 主页打开 5 秒后做的初始化：把持久化的 cookie 同步给 WebView。
 */
public class DelayedInitHelper {

    public static void run() {
        ZZApplication app = ZZApplication.getInstance();
        app.syncCookies(app);
    }
}
