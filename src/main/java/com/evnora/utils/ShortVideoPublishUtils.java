/*
 * Stores the draft as one string in the default SPUtils preferences under a fixed key; reads
 * return an empty string when nothing is saved.
 */
package com.evnora.utils;

import com.blankj.utilcode.util.SPUtils;

/**
 * 未发布的草稿（所选媒体的 JSON）。非空时，发布入口直接打开发布页继续编辑。
 */
public class ShortVideoPublishUtils {
    private static final String KEY = "short_video_publish";

    public static String getShortVideoPublish() {
        return SPUtils.getInstance().getString(KEY, "");
    }

    /**
     * 空串清除草稿
     */
    public static void setShortVideoPublish(String json) {
        SPUtils.getInstance().put(KEY, json);
    }
}
