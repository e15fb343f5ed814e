package com.braredex.uhouzz.https;

/**
 * 回到前台时刷新网络连接
 */
public class HttpsManager {

    public static void refresh() {
        HttpClientHelper.reset();
    }
}
