/*
 * Drawable for the voice capture button: a state list whose single entry, for the unpressed state,
 * layers a circle under a capture icon, with four short animated strokes drawn on top while
 * running. start posts a runnable on the main looper that invalidates every 50 ms, and draw works
 * out each stroke's moving end from the time since the first animated draw. stop only clears the
 * running flag; the runnable then stops reposting and draw skips the strokes.
 */
package com.huawei.camera2.function.mireno.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import com.beltevik.sdk.R;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

/**
 * the new shutterButtonDrawable in voice capture
 *
 */
public class ShutterButtonDrawable extends StateListDrawable {
    private static final String TAG = "OSGI_NCAM_" + ShutterButtonDrawable.class.getSimpleName();
    /**
     * CycleInterpolator with 0.5 cycles gives sin(pi * t): 0 at t=0, 1 at t=0.5 and 0 again at
     * t=1, so each stroke extends and retracts once per period.
     */
    private final Interpolator mAnimationInterpolator = new CycleInterpolator(0.5f);
    private Context mContext;
    private Paint mPaint;
    private boolean mIsRunning = false;
    /**
     * Set on the first animated draw and never reset; every phase is measured from it.
     */
    private long mAnimStartTime;
    private Handler mHandler;
    /**
     * Reposts itself before invalidating, so an invalidate that throws still keeps the loop going
     * until stop.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning()) {
                return;
            }
            mHandler.postDelayed(mAnimationRunnable, 50);
            try {
                invalidateSelf();
            } catch (Exception e) {
                Log.e(TAG, "Drawable is removed from the mDrawableFutures array" + e.getMessage());
            }
        }
    };

    public ShutterButtonDrawable(Context context) {
        super();
        Log.i(TAG, "ShutterButtonDrawable()");
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        Drawable circleDrawable = context.getDrawable(R.drawable.bg_camera_voice_shutterbutton_anti_supported);
        Drawable captureDrawable = context.getDrawable(R.drawable.bg_camera_audio_control);
        Drawable mireNoDrawable = new LayerDrawable(new Drawable[]{
                circleDrawable,
                captureDrawable});
        // A pressed state matches no entry, so the base drawable draws nothing while pressed.
        addState(new int[]{-android.R.attr.state_pressed}, mireNoDrawable);

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke colour here matches the non-transparent branch of setPaint.
        if(!CustomConfigurationUtil.isDMSupported()) {
            mPaint.setColor(context.getResources().getColor(R.color.voice_capture_shutter_button_line_color));
        } else {
            mPaint.setColor(Color.WHITE);
        }
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(6.0f);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Transparent hides the strokes without stopping the animation; otherwise the colour is chosen
     * as in the constructor.
     */
    public void setPaint(boolean isTransparent) {
        if (isTransparent) {
            mPaint.setColor(Color.TRANSPARENT);
        } else if (!CustomConfigurationUtil.isDMSupported()) {
            mPaint.setColor(mContext.getResources().getColor(R.color.voice_capture_shutter_button_line_color));
        } else {
            mPaint.setColor(Color.WHITE);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The layered icon from super is drawn in every case; the strokes only while running.
        if (!isRunning()) {
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Stroke geometry scales with the intrinsic size, not with the bounds.
        int width = getIntrinsicWidth();
        int height = getIntrinsicHeight();
        for (int index = 0; index < 4; index++) {
            drawIndicator(canvas, index, mPaint, width, height);
        }
    }

    private void drawIndicator(Canvas canvas, int index, Paint mPaint, int width, int height) {
        // Positions are fractions of the intrinsic size: the strokes sit at 18/44, 21/44, 24/44
        // and 27/44 of the width, each anchored at 13/22 of the height, with its far end moving
        // between 12/22 and 9/22.
        float y1 = 12 * height / 22f;
        float y2 = 9 * height / 22f;
        float x = 18 * width / 44f + index * 3 * width / 44f;
        float aimX1 = x;
        float aimX2 = x;
        float aimY1 = 13 * height / 22f;
        if (mAnimStartTime == 0) {
            mAnimStartTime = System.currentTimeMillis();
        }
        // Each stroke has a 1000 ms period, shifted by 200 ms per index. For example, 250 ms after
        // the start, index 0 has t = 0.25 and sin(0.25 pi) = 0.71, so its end is at 12/22 - 3/22 *
        // 0.71, about 9.9/22 of the height; index 1 has t = 0.45 and sits near 9/22.
        float aimY2 = y1 + (y2 - y1) *
                mAnimationInterpolator.getInterpolation(Math.abs((System.currentTimeMillis() - mAnimStartTime + index * 200) % 1000) / 1000f);
        canvas.drawLine(aimX1, aimY1, aimX2, aimY2, mPaint);
    }

    /**
     * Visibility changes from the host view also start or stop the animation.
     */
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
        // The guard keeps a second repost loop from starting while one is running.
        if (isRunning()) {
            return;
        }
        Log.i(TAG, "start()");
        mIsRunning = true;
        mHandler.post(mAnimationRunnable);
    }

    public void stop() {
        if (!isRunning()) {
            return;
        }
        Log.i(TAG, "stop()");
        mIsRunning = false;
    }

    public boolean isRunning() {
        return mIsRunning;
    }
}
