/*
 * Draws the voice-capture shutter image and, while running, four white vertical bars over it whose
 * tops rise and fall in staggered waves. start() sets the running flag and posts a runnable on the
 * main looper. That runnable invalidates the drawable and reposts itself every 50 ms until stop()
 * clears the flag. setVisible() calls start() or stop() to follow visibility. Each draw() reads
 * the clock and places every bar from the time since the first animated frame, so the motion
 * follows elapsed time rather than the number of frames drawn.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import com.huawei.camera.R;

public class MireNoDrawableElement extends StateListDrawable implements DrawableElement {
    private static final String TAG = "CAMERA3_" + MireNoDrawableElement.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;
    private boolean mIsRunning;
    private Paint mPaint;
    private long mAnimStartTime;
    /**
     * With half a cycle this maps t to sin(pi * t), so within each one-second period a bar grows
     * from 0 to full at t = 0.5 and shrinks back to 0.
     */
    private final Interpolator mAnimationInterpolator = new CycleInterpolator(0.5f);
    private Runnable mAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            if (isRunning()) {
                mHandler.postDelayed(mAnimationRunnable, 50);
                invalidateSelf();
            }
        }
    };

    public MireNoDrawableElement(Context context) {
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        // Both states use the same drawable, so pressing does not change the base image.
        addState(new int[]{-android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_voice_capture));
        addState(new int[]{android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_voice_capture));

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(6);
        mPaint.setStrokeCap(Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isRunning()) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int width = getIntrinsicWidth();
            int height = getIntrinsicHeight();
            for (int i = 0; i < 4; i++) {
                drawIndicator(canvas, i, mPaint, width, height);
            }
        }

    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (visible) {
            start();
        } else {
            stop();
        }
        return super.setVisible(visible, restart);
    }

    @Override
    public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            mHandler.post(mAnimationRunnable);
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            mIsRunning = false;
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void drawIndicator(Canvas canvas, int index, Paint paint, int width, int height) {
        // Bars start at 13/22 of the height and their tops move between 12/22 (shortest, fraction
        // 0) and 9/22 (tallest, fraction 1); x steps 3/44 of the width per bar from 18/44.
        float minY = height * 12f / 22f;
        float maxY = height * 9f / 22f;
        float startX = width * 18f / 44f + index * width * 3f / 44f;
        float startY = height * 13f / 22f;
        float stopX = startX;
        float stopY;
        float fraction;
        long delay = index * 200;
        long clock;
        if (mAnimStartTime == 0) {
            mAnimStartTime = System.currentTimeMillis();
        }
        clock = System.currentTimeMillis();
        // Each bar is offset by 200 ms. For example, 300 ms after start, bar 2 gets (300 + 400) %
        // 1000 = 700, fraction 0.7, and sin(0.7 pi) is about 0.81, so its top sits near 9.6/22 of
        // the height.
        fraction = Math.abs(clock - mAnimStartTime + delay) % 1000;
        fraction /= 1000;
        fraction = mAnimationInterpolator.getInterpolation(fraction);
        stopY = minY + (maxY - minY) * fraction;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

}
