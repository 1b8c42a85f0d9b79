/*
 * Draws an expanding-ring animation centred in the view once start() is called, and redraws itself
 * about every 50 ms from then on. Each of the five waves is offset in time from the others, and
 * each wave's radius and fade follow the interpolated share of its age within one duration.
 * Setters change the paint, duration or interpolator, and the change shows on the next frame.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Searching animation: circles grow from the centre and fade out, a new one every fifth of the
 * duration.
 */
public class WaveView extends View {

    private static final int WAVES = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long duration = 2000;
    private Interpolator interpolator = new LinearInterpolator();
    private long startTime;
    private boolean running;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        // The rings fit the smaller side: in a 300×200 view the largest radius is 100.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = System.currentTimeMillis() - startTime;
        for (int i = 0; i < WAVES; i++) {
            // The waves start at staggered times. With duration 2000, wave i starts i×400 ms after
            // start(), so at elapsed 1000 wave 3 has age -200 and is not drawn.
            long age = elapsed - i * duration / WAVES;
            if (age < 0) {
                continue;
            }
            // age % duration restarts each wave after every cycle, so duration must be above zero.
            float fraction = interpolator.getInterpolation((age % duration) / (float) duration);
            // Alpha falls as the ring grows: fraction 0.25 gives 255×0.75, which truncates to 191.
            paint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        // Schedules the next frame, so the animation runs on with no further calls.
        postInvalidateDelayed(50);
    }
}
