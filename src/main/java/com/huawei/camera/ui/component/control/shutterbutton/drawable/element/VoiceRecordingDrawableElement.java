/*
 * Draws the voice-recording shutter image and, while running, three white rings that grow from the
 * centre and fade, each a third of a cycle behind the one before. start() posts a runnable on the
 * main looper that invalidates the drawable and reposts itself every 10 ms. stop() clears the flag
 * so that chain ends, and it resets the start time so the next run begins at phase zero.
 * setVisible() starts or stops the animation to follow visibility.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.camera.R;
import com.huawei.camera.util.AppUtil;

public class VoiceRecordingDrawableElement extends StateListDrawable implements DrawableElement {
    private Context mContext;
    private Handler mHandler;
    private boolean mIsRunning;
    private Paint mPaint;
    private int mRadiusRange;
    private long mAnimStartTime;
    private Drawable mAnimationDrawable;
    private final Interpolator mAnimationInterpolator = new AccelerateDecelerateInterpolator();
    private Runnable mAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            if (isRunning()) {
                mHandler.postDelayed(mAnimationRunnable, 10);
                invalidateSelf();
            }
        }
    };

    public VoiceRecordingDrawableElement(Context context) {
        mRadiusRange = 0;
        mAnimStartTime = 0;
        mContext = context;
        mAnimationDrawable = AppUtil.getDrawable(R.drawable.btn_shutter_circle_animation);
        addState(new int[]{-android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.recording_shutter_btn_normal));
        addState(new int[]{android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.recording_shutter_btn_press));

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(AppUtil.dpToPixel(1.2f));
        mHandler = new Handler(context.getMainLooper());

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Computed on the first draw that yields a nonzero value: half this drawable's height
        // minus half the animation drawable's height, which is how far each ring grows.
        if (mRadiusRange == 0) {
            mRadiusRange = getIntrinsicHeight() / 2 - mAnimationDrawable.getIntrinsicHeight() / 2;
        }
        if (isRunning()) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            for (int i = 0; i < 3; i++) {
                drawAnimation(canvas, i, mPaint);
            }
        }

    }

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
            mAnimStartTime = 0;
            mIsRunning = false;
        }

    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void drawAnimation(Canvas canvas, int index, Paint paint) {
        if (mAnimStartTime == 0) {
            mAnimStartTime = System.currentTimeMillis();
        }
        // A ring cycle lasts 1800 ms, and each ring index i runs i * 600 ms behind ring 0.
        float total = 1800;
        float delay = total / 3;
        float clock = System.currentTimeMillis() - mAnimStartTime - index * delay;
        if (clock < 0) {
            // this ring has not started yet
        } else {
            // Ring 0 begins halfway through its cycle for the first 900 ms, is then skipped until
            // 1800 ms, and afterwards cycles normally; at 300 ms its clock becomes 1200, a
            // fraction of 0.667 before easing.
            if (index == 0) {
                if (clock + total / 2 <= total) {
                    clock += total / 2;
                } else if (clock <= total) {
                    return;
                }
            }
            float fraction = clock % total / total;
            fraction = mAnimationInterpolator.getInterpolation(fraction);
            // Alpha falls from 136 at fraction 0 to 51 at fraction 1; at 0.5 it is (int) 42.5 + 51
            // = 93. mPaint and paint are the same object here.
            mPaint.setAlpha((int) ((1 - fraction) * 255f / 3) + 3 * 17);
            // Radius grows from half the width minus mRadiusRange minus 2 up to half the width
            // minus 2.
            canvas.drawCircle(getIntrinsicWidth() / 2.0f, getIntrinsicHeight() / 2.0f, getIntrinsicWidth() / 2.0f
                    - mRadiusRange + mRadiusRange * fraction - 2, paint);
        }
    }
}
