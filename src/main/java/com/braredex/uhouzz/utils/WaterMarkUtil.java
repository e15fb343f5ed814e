/*
 * Lays a full-size view over an activity's content that draws faint, repeated text rotated by -30
 * degrees. The text is the app name, plus the customer id when the user is logged in. The text is
 * fixed when addWaterMark runs, so a later login does not change a watermark already shown.
 */
package com.braredex.uhouzz.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.braredex.uhouzz.ZZApplication;

/**
 * 页面水印：应用名与登录用户 id 斜铺满整页，盖在内容之上，不接收触摸。
 */
public class WaterMarkUtil {

    public static void addWaterMark(Activity activity) {
        ZZApplication app = ZZApplication.getInstance();
        String text = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                + (app.isLoggedIn() ? " " + app.getCustId() : "");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added as the last child of android.R.id.content, so it is drawn over the earlier
        // children.
        content.addView(new WaterMarkView(activity, text),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class WaterMarkView extends View {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WaterMarkView(Context context, String text) {
            super(context);
            this.text = text;
            // Alpha 30 out of 255 keeps the black text faint.
            paint.setColor(Color.argb(30, 0, 0, 0));
            // 14 sp is converted to pixels with scaledDensity, so the size follows the user's font
            // scale.
            paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
            // A view that is neither clickable nor focusable does not consume touches, so they
            // reach the views below it.
            setClickable(false);
            setFocusable(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Columns are the text width plus four text sizes apart; rows, in the loop below, are
            // six text sizes apart.
            float step = paint.measureText(text) + paint.getTextSize() * 4;
            // Starting at minus half the diagonal and ending past the size plus half the diagonal
            // covers the whole view after rotation about its centre. For example, a 1080×1920 view
            // has diagonal 2202, so x runs from -1101 to below 2181.
            int diagonal = (int) Math.hypot(getWidth(), getHeight());
            canvas.save();
            canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
            for (float y = -diagonal / 2f; y < getHeight() + diagonal / 2f; y += paint.getTextSize() * 6) {
                for (float x = -diagonal / 2f; x < getWidth() + diagonal / 2f; x += step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }
    }
}
