/*
 * Draws a row of dots, one per entry in colors, that grow and shrink in turn. onMeasure sizes the
 * view from the dot count when no size is fixed. onDraw works out each dot's size from the uptime
 * clock, not from stored state, and then asks for the next frame while the view is shown. That
 * loop keeps the animation going.
 */
package com.daltedor.sdg2c.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载指示器: a row of dots, one per colour, that swell in turn while the view is shown.
 */
public class MonIndicator extends View {
    //一轮动画时长(ms)
    private static final long CYCLE = 1200L;
    private int[] colors = new int[]{0xFF999999, 0xFF999999, 0xFF999999};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonIndicator(Context context) {
        this(context, null);
    }

    public MonIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One dot per colour, left to right.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a fixed size: dots of 8dp in 16dp cells.
        float density = getResources().getDisplayMetrics().density;
        // For example, density 2 gives 32 px cells, so three dots ask for 96 px wide plus padding.
        int cell = (int) (16 * density);
        int width = resolveSize(cell * colors.length + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(cell + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = colors.length;
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = contentWidth / count;
        // Half the smaller of cell width and content height, so the largest dot stays inside its
        // cell.
        float maxRadius = Math.min(cell, contentHeight) / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // Runs from 0 up to just under 1 over each 1200 ms cycle.
        float phase = (SystemClock.uptimeMillis() % CYCLE) / (float) CYCLE;
        for (int i = 0; i < count; i++) {
            // Each dot peaks one step after the one on its left.
            float t = phase - (float) i / count;
            // Wraps t into [0, 1): for phase 0.1 and dot 1 of 3, 0.1 - 0.333 = -0.233 becomes
            // 0.767.
            t = t - (float) Math.floor(t);
            // Between 0.4 at t = 0 and 1.0 at t = 0.5, so each dot is never smaller than 40% of
            // the largest.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * t));
            paint.setColor(colors[i]);
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            canvas.drawCircle(cx, cy, maxRadius * scale, paint);
        }
        if (isShown()) {
            // Asks for another draw on the next frame, which keeps the animation running only
            // while the view is visible.
            postInvalidateOnAnimation();
        }
    }
}
