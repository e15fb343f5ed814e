/*
 * Wraps TransparentActivity's page container in a full-window root and sizes the page to a share
 * of the screen height.
 */
package com.braredex.uhouzz.activitys;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A Weex page shown as a bottom sheet: heightPercent (default 100) of the screen height, at the
 * bottom; a tap above the sheet closes it. The page itself is rendered as in TransparentActivity
 * (data Uri "http:/dist/js/X.js", extra "message").
 */
public class BottomSheetWeexActivity extends TransparentActivity {

    @Override
    protected View buildContent(FrameLayout page) {
        int percent = getIntent().getIntExtra("heightPercent", 100);
        // Multiplying before dividing keeps the result exact: 2000 px × 60 / 100 = 1200. Computing
        // 60 / 100 first would give 0. Percents over 100 exceed the screen height.
        int height = getResources().getDisplayMetrics().heightPixels * percent / 100;
        FrameLayout root = new FrameLayout(this);
        // The root fills the window, so a tap in the space above the page lands here.
        root.setOnClickListener(v -> finish());
        // Taps on the sheet itself do not reach the root.
        page.setClickable(true);
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, this removes the exit animation.
        overridePendingTransition(0, 0);
    }
}
