package com.braredex.uhouzz.utils;

import android.content.Context;

/**
 * dp 与像素换算。
 */
public class DensityUtils {

    public static float dipToPxFloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** 四舍五入到整像素 */
    public static int dpToPx(Context context, float dp) {
        return (int) (dipToPxFloat(context, dp) + 0.5f);
    }
}
