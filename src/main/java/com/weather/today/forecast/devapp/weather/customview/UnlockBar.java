/*
 * Draws a rounded track as tall as the content area, with a circular knob whose diameter equals
 * that height, shifted knobOffset pixels from the left. onTouchEvent is the only writer of
 * knobOffset and clamps it on every move; onDraw only reads it. A completed slide leaves the knob
 * at the end, so the owner calls reset after handling the unlock to bring the knob home.
 */
package com.weather.today.forecast.devapp.weather.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a knob dragged along a track. Let go at the end of the track, it calls the
 * listener; let go before, it springs back.
 */
public class UnlockBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnlockListener onUnlockListener;
    private float knobOffset;
    private float touchStartX;

    public interface OnUnlockListener {
        void onUnlock();
    }

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x55FFFFFF);
        knobPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    public void reset() {
        knobOffset = 0;
        invalidate();
    }

    private float knobRadius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float maxOffset() {
        // Zero when the bar is narrower than the knob, so the knob cannot move and any release
        // counts as reaching the end.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * knobRadius());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores where the drag would have started with the knob at zero, so grabbing it
                // mid-slide causes no jump: at offset 40, a touch at x=100 stores 60.
                touchStartX = event.getX() - knobOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..maxOffset: a 300 px wide, 60 px tall bar with no padding has a 30
                // px radius and a maximum of 240.
                knobOffset = Math.min(maxOffset(), Math.max(0, event.getX() - touchStartX));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (knobOffset >= maxOffset()) {
                    if (onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = knobRadius();
        float top = getPaddingTop();
        canvas.drawRoundRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), top + 2 * r, r, r, trackPaint);
        canvas.drawCircle(getPaddingLeft() + r + knobOffset, top + r, r, knobPaint);
    }
}
