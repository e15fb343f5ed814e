// Stand-in for the Weex SDK class org.apache.weex.utils.WXViewUtils: screen size conversions.
package org.apache.weex.utils;

import android.content.Context;
import android.content.res.Resources;

public class WXViewUtils {
    /** The status bar height in px, or -1 when the system doesn't say. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : -1;
    }

    /** A length in a page's viewport units (customViewport wide) converted to screen px. */
    public static float getRealPxByWidth(float pxValue, int customViewport) {
        // Returns the unrounded value, while Weex rounds to whole px and raises small positive
        // results to 1.
        return pxValue * Resources.getSystem().getDisplayMetrics().widthPixels / customViewport;
    }
}
