/*
 * Opens MainActivity on its message tab by passing tab index 2 under the "postion" extra, with no
 * extra intent flags.
 */
package com.braredex.uhouzz.utils;

import android.content.Intent;

import com.braredex.uhouzz.BaseActivity;
import com.braredex.uhouzz.activitys.MainActivity;

/**
 * 打开主页的消息 tab（第 2 个 tab，与 conversationList 链接相同）。
 */
public class NavigationUtils {

    private static final int MESSAGE_TAB = 2;

    public static void openMessagePage(BaseActivity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // MainActivity 读的键就是 "postion"
        intent.putExtra("postion", MESSAGE_TAB);
        activity.startActivity(intent);
    }
}
