/*
 * Parses subtitle timestamps into seconds, and formats epoch milliseconds with a date pattern.
 */
package com.braredex.uhouzz.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字幕时间与日期格式。
 */
public class TimeUtils {

    /**
     * "mm:ss.mmm" 或 "hh:mm:ss.mmm"（逗号作小数点亦可）→ 秒，例如 "01:02:03.500" → 3723.5。
     */
    public static double timeToSeconds(String time) {
        String[] parts = time.trim().replace(',', '.').split(":");
        double seconds = 0;
        for (String part : parts) {
            // Each colon field multiplies the running total by 60, so "02:03,5" gives 2*60 + 3.5 =
            // 123.5. A bare "7.25" gives 7.25, and a non-numeric field throws
            // NumberFormatException.
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return seconds;
    }

    public static String formatTime(long millis, String pattern) {
        // A fresh SimpleDateFormat is built on each call, using the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
