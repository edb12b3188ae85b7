/*
 * Shows a continuously spinning loading circle on the shutter while the element is visible.
 * Showing it calls start, which runs a repeating LoadingAnimation with a one-second circle period;
 * hiding it calls stop. While running, draw paints the current state drawable and then a pressed
 * or unpressed timing-shooting overlay. When idle, it paints only the state drawable.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;

public class ProgressDrawableElement extends StateListDrawable implements DrawableElement {
    private static final String TAG = "CAMERA3_"
            + BackTimerCaptureDrawableElement.class.getSimpleName();
    private ShutterButton mShutterButton;
    private Paint mPaint;
    private boolean mIsRunning;
    /**
     * Set to repeat in the constructor, so the circle keeps turning until stop.
     */
    private LoadingAnimation mLoadingAnimation;

    public ProgressDrawableElement(ShutterButton shutterButton) {
        mShutterButton = shutterButton;
        addState(new int[] { -android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_off));
        addState(new int[] { android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_on));
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Util.setChinesesLimTypeFace(mPaint);
        int textSize = (int) shutterButton.getResources().getDimension(R.dimen.shutter_button_number_text_size);
        mPaint.setTextSize(textSize);
        mLoadingAnimation = new LoadingAnimation(shutterButton);
        mLoadingAnimation.setIsrepeat(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRunning()) {
            getCurrent().draw(canvas);
        } else {
            drawBackground(canvas);
        }
    }

    /**
     * Unlike the back timer element, there is no fade: both layers are drawn fully opaque, with
     * the overlay drawn last.
     */
    private void drawBackground(Canvas canvas) {
        Drawable previewLayer = getCurrent();
        previewLayer.draw(canvas);

        Drawable topLayer;
        if (checkIsPressedState()) {
            topLayer = mShutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_on);
        } else {
            topLayer = mShutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_off);
        }
        topLayer.setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        topLayer.draw(canvas);
    }

    /**
     * True only when the pressed attribute appears in the state array.
     */
    private boolean checkIsPressedState() {
        int[] state = getState();
        boolean result = false;
        for (int i = 0; i < state.length; ++i) {
            if (state[i] == android.R.attr.state_pressed) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Visibility drives the animation, and the superclass is told afterwards.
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
            Log.d(TAG, "start");
            // Sets 1000 ms per turn. With no listener set, LoadingAnimation starts the circle
            // itself.
            mLoadingAnimation.setDuration(1000);
            mLoadingAnimation.start();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            Log.d(TAG, "stop");
            mIsRunning = false;
            // Invalidating lets the next draw return to the idle path.
            invalidateSelf();
            mLoadingAnimation.stop();
        }

    }

    public boolean isRunning() {
        return mIsRunning;
    }

}
