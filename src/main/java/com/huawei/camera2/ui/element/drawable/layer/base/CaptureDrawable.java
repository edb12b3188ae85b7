/*
 * Photo-capture shutter drawable that replaces the base press and release timings with one shared
 * spring interpolator and hands both animations to the main thread through HandlerThreadUtil,
 * passing isAlwaysPost as its first argument. isRelease makes the release run once per press:
 * onPressedAnimation clears it, onCancelAnimation sets it and reset clears it again. Unlike the
 * base class, press and cancel here neither check status nor call the delegate, and show simply
 * runs the release.
 */
package com.huawei.camera2.ui.element.drawable.layer.base;

import android.content.Context;

import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera2.ui.element.drawable.configuration.CircleDrawableConfiguration;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.dynamicanimation.interpolator.c;

import mivovia.material.RunnableDispatcher;

public class CaptureDrawable extends BaseInnerDrawable {
    private static final String TAG = "CaptureDrawable";
    /**
     * Spring parameters are shared by all instances, and the animation duration is read from the
     * same interpolator once when the class loads.
     */
    private static final c CAPTURE_SPRING_INTERPOLATOR = new c(410f, 38f, 1f, 1f);
    private static final long CAPTURE_SPRING_DURATION = (long) CAPTURE_SPRING_INTERPOLATOR.b();
    private boolean isAlwaysPost;
    private boolean isRelease;

    public CaptureDrawable(Context context, CircleDrawable[] circleDrawables) {
        super(context,  circleDrawables);
        // No rectangle is passed, so getShownMidDrawable always yields the middle circle.
        setDrawables(circleDrawables, null);
    }

    public static void invokeOnPressed(CaptureDrawable captureDrawable) {
        captureDrawable.onPressedAnimation();
    }

    public static void invokeOnCancel(CaptureDrawable captureDrawable) {
        captureDrawable.onCancelAnimation();
    }

    @Override
    public void reset() {
        super.reset();
        // Allows the next release animation after a reset.
        isRelease = false;
        invalidateSelf();
    }

    @Override
    public boolean onPressed() {
        Log.debug(TAG, "onPressed");
        HandlerThreadUtil.runOnMainThread(isAlwaysPost, new RunnableDispatcher(this, 13));
        return true;
    }

    @Override
    public void onCancel() {
        Log.debug(TAG, "onCancel");
        HandlerThreadUtil.runOnMainThread(isAlwaysPost, new ModuleDispatchTask(this, 23));
    }

    @Override
    public void stop() {
    }

    @Override
    public void show() {
        onCancel();
    }

    @Override
    public void switchButtonStatus(boolean performance) {
    }

    public void setAlwaysPost(boolean alwaysPost) {
        isAlwaysPost = alwaysPost;
    }

    @Override
    public boolean isRunning() {
        return midDrawable.isRunning() || miniDrawable.isRunning();
    }

    private void onCancelAnimation() {
        // Skips a second release until a press or reset clears the flag.
        if (isRelease) {
            return;
        }
        Log log = Log.begin(TAG, "onCancel");
        CircleDrawableConfiguration drawableConfiguration = midDrawable.getConfiguration();
        c springInterpolator = CAPTURE_SPRING_INTERPOLATOR;
        long duration = CAPTURE_SPRING_DURATION;
        drawableConfiguration.update(2, 0, springInterpolator, duration);
        miniDrawable.getConfiguration().update(2, 0, springInterpolator, duration);
        midDrawable.start();
        miniDrawable.start();
        isRelease = true;
        log.end();
    }

    private void onPressedAnimation() {
        Log log = Log.begin(TAG, "onPressed");
        CircleDrawableConfiguration drawableConfiguration = midDrawable.getConfiguration();
        c springInterpolator = CAPTURE_SPRING_INTERPOLATOR;
        long duration = CAPTURE_SPRING_DURATION;
        drawableConfiguration.update(1, springInterpolator, duration, 0.8f);
        miniDrawable.getConfiguration().update(1, springInterpolator, duration, 0.8f);
        midDrawable.start();
        miniDrawable.start();
        isRelease = false;
        log.end();
    }
}
