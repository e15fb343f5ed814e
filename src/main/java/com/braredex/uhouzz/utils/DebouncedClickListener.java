/*
 * Runs the subclass's onMultiClick only when at least MIN_CLICK_DELAY_TIME ms have passed since
 * the last accepted click. The timestamp is static, so one click on any instance blocks all
 * instances for that window.
 */
package com.braredex.uhouzz.utils;

import android.view.View;

/**
 * 用于防抖动的点击监听器
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    private static long lastClickTime;
    public static final int MIN_CLICK_DELAY_TIME = 1000; // 防抖动的时间阈值（毫秒）

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example: a click accepted at 5000 ms means a click at 5800 is dropped and a click at
        // 6000 runs.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v); // 如果点击时间间隔不小于阈值，执行点击事件
        }
    }

    /**
     * 子类需要实现的点击事件处理逻辑
     */
    public abstract void onMultiClick(View v);
}
