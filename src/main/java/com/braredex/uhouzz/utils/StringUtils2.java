/*
 * Null-safe string checks plus a UTF-8 reader over an asset file.
 */
package com.braredex.uhouzz.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * 字符串判断与 assets 文本读取。
 */
public class StringUtils2 {

    /** null 或 "" */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** null、"" 或只有空白 */
    public static boolean isBlank(String s) {
        // trim strips characters up to U+0020, so " \t" is blank, but a string of only full-width
        // spaces (U+3000) is not.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        // TextUtils.equals treats two nulls as equal and null versus "" as different.
        return TextUtils.equals(a, b);
    }

    /** assets 下文件的 UTF-8 Reader，由调用方关闭；文件不存在抛 RuntimeException */
    public static Reader openAssetReader(String name, Context context) {
        try {
            return new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The checked IOException is wrapped so callers need no try block, and it is kept as
            // the cause.
            throw new RuntimeException(e);
        }
    }
}
