package com.braredex.uhouzz.utils;

import android.app.Activity;

/**
 * 紧跟 startActivity 调用的转场动画。
 */
public class ActivityTransitions {

    public static void apply(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
