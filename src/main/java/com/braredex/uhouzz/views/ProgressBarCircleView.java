/*
 * Draws a circular progress ring. onDraw recomputes the stroke and oval from the current size on
 * every frame, paints a translucent full circle, then paints a white arc whose sweep is
 * mCurrentProgress degrees. The setter does not redraw, so callers must invalidate after it.
 */
package com.braredex.uhouzz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上传进度圆环：灰色底圈上画一段白色圆弧，从 12 点方向顺时针，长度为 mCurrentProgress 度（0 到 360）。
 */
public class ProgressBarCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float mCurrentProgress;

    public ProgressBarCircleView(Context context) {
        super(context);
    }

    public ProgressBarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 角度，调用方随后 invalidate
     */
    public void setmCurrentProgress(float mCurrentProgress) {
        this.mCurrentProgress = mCurrentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, but never below 2px; for example, a 60x80
        // view gives 6.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        // Insetting by half the stroke keeps the thick line inside the view bounds instead of
        // clipping it at the edges.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.argb(0x66, 0, 0, 0));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // A start angle of -90 is 12 o'clock, so a sweep of 180 fills the right half.
        canvas.drawArc(oval, -90, mCurrentProgress, false, paint);
    }
}
