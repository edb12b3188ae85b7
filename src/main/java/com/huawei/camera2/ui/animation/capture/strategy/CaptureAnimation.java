/*
 * Hands capture animations to a strategy that callers set before starting. start wraps the
 * caller's end callback in an ActionRunnable carrying this instance and the view, and passes that
 * to the strategy, while stop is forwarded as is. Without a strategy both calls do nothing and the
 * callback never runs.
 */
package com.huawei.camera2.ui.animation.capture.strategy;

import android.util.Log;
import android.view.View;

import com.huawei.camera2.api.external.controller.ActionRunnable;

public class CaptureAnimation {
    private static final String TAG = CaptureAnimation.class.getSimpleName();

    private CaptureAnimationStrategy captureAnimationStrategy;

    /**
     * Runs the callback first, then stops the current strategy on the given view.
     */
    public static void runThenStop(CaptureAnimation animation, Runnable callback, View view) {
        animation.runAndStop(callback, view);
    }

    private void runAndStop(Runnable callback, View view) {
        callback.run();
        stop(view);
    }

    public void setCaptureAnimationStrategy(CaptureAnimationStrategy captureAnimationStrategy) {
        this.captureAnimationStrategy = captureAnimationStrategy;
    }

    public void start(View view, Runnable onAnimationEnd) {
        if (this.captureAnimationStrategy != null) {
            Log.i(TAG, "Start capture animation.");
            ActionRunnable animationEndRunnable = new ActionRunnable(2, this, onAnimationEnd, view);
            this.captureAnimationStrategy.start(view, animationEndRunnable);
        }
    }

    public void stop(View view) {
        if (this.captureAnimationStrategy != null) {
            Log.i(TAG, "Stop capture animation.");
            this.captureAnimationStrategy.stop(view);
        }
    }
}
