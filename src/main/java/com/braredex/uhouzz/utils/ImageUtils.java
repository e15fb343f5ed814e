/*
 * Cuts the "data:image/…;base64," header off an inline image URI.
 */
package com.braredex.uhouzz.utils;

/**
 * 内联图片数据（data URI）。
 */
public class ImageUtils {

    /**
     * "data:image/png;base64,xxxx" 返回 "data:image/png;base64,"；不是 base64 图片数据时返回 ""。
     */
    public static String getImageDataPrefix(String url) {
        int end = url.indexOf(";base64,");
        // end > 0 rejects a missing marker (-1). For example, "data:image/png;base64,AAA" has end
        // 14 and yields its first 22 characters.
        if (url.startsWith("data:image/") && end > 0) {
            return url.substring(0, end + ";base64,".length());
        }
        return "";
    }
}
