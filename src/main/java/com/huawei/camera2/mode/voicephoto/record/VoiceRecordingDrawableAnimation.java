/*
 * Draws a record button that swaps its image when pressed and, while running, adds three
 * expanding, fading rings. start() sets the running flag and posts mAnimationRunnable on the main
 * looper. The runnable reposts itself every 10 ms and invalidates the drawable, so draw() runs
 * again and again. draw() paints the current state image, then one ring per index through
 * drawAnimation(). setVisible() starts or stops the loop, and stop() resets the shared start time
 * so the next run begins a fresh cycle.
 */
package com.huawei.camera2.mode.voicephoto.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.UIUtil;

/**
 * the animation of recording drawable.
 */
public class VoiceRecordingDrawableAnimation extends StateListDrawable {
    private final Interpolator mAnimationInterpolator = new AccelerateDecelerateInterpolator();

    private Drawable mAnimationDrawable;

    private Paint mPaint;

    private Handler mHandler;

    /**
     * Distance the rings grow by; 0 means not yet known, so draw() works it out on first use.
     */
    private int mRadiusRange = 0;

    private boolean mIsRunning;

    private long mAnimStartTime = 0;

    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (isRunning()) {
                // The runnable reposts only while running, so stop() ends the loop by clearing the
                // flag alone.
                mHandler.postDelayed(mAnimationRunnable, 10L);
                invalidateSelf();
            }
        }
    };

    public VoiceRecordingDrawableAnimation(Context context) {
        mAnimationDrawable = context.getDrawable(2130838525);
        if (CustomConfigurationUtil.isDMSupported()) {
            addState(new int[] { -android.R.attr.state_pressed }, context.getDrawable(2130837646));
            addState(new int[] { android.R.attr.state_pressed }, context.getDrawable(2130837647));
        } else {
            Drawable drawableNormalCircle = context.getDrawable(2130837622);
            Drawable drawableNormalCapture = context.getDrawable(2130837646);
            Drawable layerNormal = new LayerDrawable(
                    new Drawable[]{ drawableNormalCircle, drawableNormalCapture });
            Drawable drawablePressCircle = context.getDrawable(2130837622);
            Drawable layerPressed = new LayerDrawable(
                    new Drawable[]{ drawablePressCircle, drawableNormalCapture });
            addState(new int[] { -android.R.attr.state_pressed }, layerNormal);
            addState(new int[] { android.R.attr.state_pressed }, layerPressed);
        }
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(UIUtil.getProductThemeColor());
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(AppUtil.dpToPixel(1.2f));
        mHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (0 == mRadiusRange) {
            // Half this drawable's height minus half the animation image's height, e.g. 100 and 60
            // give 50 - 30 = 20.
            mRadiusRange = getIntrinsicHeight() / 2 - mAnimationDrawable.getIntrinsicHeight() / 2;
        }
        if (isRunning()) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            for (int i = 0; i < 3; i++) {
                drawAnimation(canvas, i, mPaint);
            }
        }
    }

    private void drawAnimation(Canvas canvas, int index, Paint paint) {
        if (0 == mAnimStartTime) {
            mAnimStartTime = System.currentTimeMillis();
        }
        // Rings are staggered by 1800 / 3 = 600 ms, so ring 1 starts at 600 ms and ring 2 at 1200
        // ms; a negative diff means the ring has not begun yet.
        float diff = System.currentTimeMillis() - mAnimStartTime - index * 1800 / 3;
        if (diff < 0) {
            return;
        }
        // Ring 0 is drawn for the first 900 ms and then hidden until 1800 ms. At 300 ms it uses
        // 1200, and at 1000 ms it is skipped.
        if (index == 0) {
            // the first ring starts half way through its cycle
            if (diff + 900f <= 1800f) {
                diff += 900f;
            } else if (diff <= 1800f) {
                return;
            }
        }
        // Position within the 1800 ms cycle as 0..1, eased in and out.
        float percent = diff % 1800f / 1800f;
        percent = mAnimationInterpolator.getInterpolation(percent);
        // Alpha fades from 85 + 51 = 136 at the start of a cycle down to 51 at its end.
        mPaint.setAlpha((int) ((1 - percent) * 255f / 3f) + 51);
        // The radius grows from width/2 - range - 2 to width/2 - 2 across the cycle.
        canvas.drawCircle(getIntrinsicWidth() / 2f,
                getIntrinsicHeight() / 2f,
                getIntrinsicWidth() / 2f - mRadiusRange + percent * mRadiusRange - 2f, paint);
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

    public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            mHandler.post(mAnimationRunnable);
        }
    }

    public void stop() {
        if (isRunning()) {
            // A zero start time makes the next drawAnimation() take the current time as the new
            // cycle start.
            mAnimStartTime = 0;
            mIsRunning = false;
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }
}
