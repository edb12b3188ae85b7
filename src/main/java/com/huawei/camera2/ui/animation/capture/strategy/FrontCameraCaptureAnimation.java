/*
 * Plays a brief front-camera capture flash: the view gets a fixed background colour, and its alpha
 * is driven by a 60 ms animator running from 0.5 to 1.0, after which the caller's callback runs.
 * The animator and its alpha update listener are created once per instance and re-registered on
 * each start, with the target view kept in a field for the update path.
 */
package com.huawei.camera2.ui.animation.capture.strategy;

import app.animation.AnimationUpdateListener;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class FrontCameraCaptureAnimation implements CaptureAnimationStrategy {
    private static final int ANIMATION_DURATION = 60;
    private static final float ANIM_FRACTION = 0.1F;
    final private Interpolator interpolator = new AccelerateInterpolator();
    final private ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.5F, 1.0F});
    final private ValueAnimator.AnimatorUpdateListener updateAlpha = new AnimationUpdateListener(this, 1);
    private View view;

    public static void dispatchAlphaUpdate(FrontCameraCaptureAnimation captureAnimation, ValueAnimator animation) {
        captureAnimation.onAlphaUpdate(animation);
    }

    /**
     * Maps the animated value through the accelerate curve (t squared) into an alpha between 0.1
     * and 1.0: a value of 0.5 gives 0.1 + 0.9 * 0.25 = 0.325, and 1.0 gives full alpha.
     */
    private void draw(float fraction) {
        view.setAlpha(0.1f + (0.9f * interpolator.getInterpolation(fraction)));
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        draw(((Float) animation.getAnimatedValue()).floatValue());
    }

    public void start(final View view, final Runnable onAnimationEnd) {
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.cancel();
        }
        // Removing before adding keeps the alpha listener registered once and drops the previous
        // end listener.
        this.animator.removeUpdateListener(this.updateAlpha);
        this.animator.removeAllListeners();
        this.view = view;
        view.setBackgroundColor(1711276032);
        this.animator.addUpdateListener(this.updateAlpha);
        this.animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                onAnimationEnd.run();
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        this.animator.setDuration(60);
        this.animator.start();
    }

    public void stop(View view) {
        if (this.animator != null) {
            this.animator.removeUpdateListener(this.updateAlpha);
            this.animator.removeAllListeners();
        }
    }
}
