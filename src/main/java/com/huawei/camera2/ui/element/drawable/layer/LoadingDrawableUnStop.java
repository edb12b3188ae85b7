/*
 * Runs a loading ring over a dimmed inner drawable and keeps isLoading true until the ring's end
 * runnable clears it, not merely until loading is reported complete. show starts the inner
 * drawable and the ring and sets the flag. completeLoading stops both and defers clearing the flag
 * to the end runnable. onlyStopLoadingAnimation stops the visuals but leaves the flag set. While
 * the flag is true, show is ignored, presses return false and cancels are not forwarded.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;
import com.huawei.camera2.utils.Log;

/**
 * Drawable showing a loading ring animation that keeps running until loading completes.
 */

public class LoadingDrawableUnStop extends BaseLoadingDrawable {
    private static final String TAG = LoadingDrawableUnStop.class.getSimpleName();
    private static final int LOADING_ALPHA = 128;
    /**
     * Stays true from show until the end runnable set in completeLoading, or reset, clears it.
     */
    private boolean isLoading;

    public LoadingDrawableUnStop(BaseInnerDrawable baseInnerDrawable, LoadingRingDrawable loadingRingDrawable) {
        super(baseInnerDrawable, loadingRingDrawable);
    }

    @Override
    public void completeLoading() {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("completeLoading isLoading="), isLoading, TAG);
        if (!isLoading) {
            return;
        }
        baseInnerDrawable.stop();
        baseInnerDrawable.getShownMidDrawable().setAlpha(0xFF);
        loadingRingDrawable.stop();
        // The runnable removes itself after use so it is not left on the ring's configuration for
        // a later animation.
        loadingRingDrawable.getConfiguration().setEndRunnable(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "completeLoading onAnimationEnd");
                isLoading = false;
                loadingRingDrawable.getConfiguration().setEndRunnable(null);
            }
        });
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onCancel() {
        if (!isLoading && !loadingRingDrawable.isRunning()) {
            baseInnerDrawable.onCancel();
        }
    }

    @Override
    public boolean onPressed() {
        if (!isLoading && !loadingRingDrawable.isRunning()) {
            return baseInnerDrawable.onPressed();
        } else {
            return false;
        }
    }

    /**
     * Unlike completeLoading, sets no end runnable, so isLoading stays true and show stays blocked
     * until reset or completeLoading.
     */
    public void onlyStopLoadingAnimation() {
        if (!isLoading) {
            return;
        }
        baseInnerDrawable.stop();
        baseInnerDrawable.getShownMidDrawable().setAlpha(0xFF);
        loadingRingDrawable.stop();
    }

    @Override
    public void reset() {
        // Only a drawable still flagged as loading is reset; otherwise the call just logs.
        if (!isLoading) {
            Log.debug(TAG, "reset ignored, already stopped or in stopping animation");
            return;
        }
        super.reset();
        isLoading = false;
    }

    @Override
    public void show() {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("show isLoading="), isLoading, TAG);
        if (isLoading) {
            return;
        }
        baseInnerDrawable.show();
        baseInnerDrawable.start();
        baseInnerDrawable.getShownMidDrawable().setAlpha(LOADING_ALPHA);
        loadingRingDrawable.start();
        isLoading = true;
    }

    @Override
    public void start() {

    }
}
