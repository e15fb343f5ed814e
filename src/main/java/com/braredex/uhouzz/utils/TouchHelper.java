/*
 * Scales a view down to 0.9 over 100 ms on press and back to 1 on release. The press callbacks
 * fire when that animation starts and when it ends.
 */
package com.braredex.uhouzz.utils;

import android.view.View;

/**
 * 底部 tab 的按压效果：按下缩小，动画做完回调 onLongPress；松开（release）恢复。
 */
public class TouchHelper {

    private static final float PRESSED_SCALE = 0.9f;
    private static final long DURATION_MS = 100;

    public interface TouchCallback {
        /** 按下动画已做完 */
        void onLongPress();

        /** 按下动画开始 */
        void start();
    }

    public static void press(View view, final TouchCallback callback) {
        // Stops any running animation first, so the new press starts from the current scale. A
        // cancelled press skips its end action.
        view.animate().cancel();
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION_MS)
                .withStartAction(callback::start)
                .withEndAction(callback::onLongPress)
                .start();
    }

    public static void release(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS).start();
    }
}
