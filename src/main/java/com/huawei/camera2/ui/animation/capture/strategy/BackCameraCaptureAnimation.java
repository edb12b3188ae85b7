/*
 * Plays a capture flash for the back camera: the view's background is set black and its alpha
 * fades from 1 to 0 over 300 ms, then alpha is restored and the caller's callback runs. Each start
 * replaces the single animator this instance holds, and stop only detaches its listeners, so a
 * running fade keeps going without its reset or callback.
 */
package com.huawei.camera2.ui.animation.capture.strategy;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Interpolator;

import app.anim.AnimationInterpolator;

public class BackCameraCaptureAnimation implements CaptureAnimationStrategy {
    private static final int ANIMATION_FADE_DURATION = 300;
    private ObjectAnimator animation;
    final private Interpolator interpolator = new AnimationInterpolator();

    @Override
    public void start(final View view, final Runnable onAnimationEnd) {
        // Cancelling fires the old animator's end listener, so the previous callback runs and
        // alpha resets before the new fade is built.
        if (this.animation != null && this.animation.isRunning()) {
            this.animation.cancel();
        }
        this.animation = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F});
        this.animation.setInterpolator(this.interpolator);
        this.animation.setDuration(ANIMATION_FADE_DURATION);
        view.setBackgroundColor(Color.BLACK);
        this.animation.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                view.setAlpha(1.0F);
                onAnimationEnd.run();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        this.animation.start();
    }

    @Override
    public void stop(View view) {
        if (this.animation != null) {
            this.animation.removeAllListeners();
        }
    }
}
