/*
 * Fades a view in from alpha 0.1 to 1 over 60 ms on an accelerating curve, then runs a callback.
 * start stores the view, wires the listeners and runs one shared ValueAnimator whose frame values
 * pass through draw; stop ends the animation and detaches the frame listener.
 */
package com.huawei.camera2.ui.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.camera2.api.uicontroller.ViewAnimation;

/**
 * when ShutterButton captured , use this animation
 *
 */
public class CaptureAnimation extends ViewAnimation {

    private  View view;

    private Interpolator interpolator;

    /**
     * Lowest alpha, applied at fraction 0, so the view never fully disappears.
     */
    private static final float ANIM_FRACTION = 0.1f;

    /**
     * Length of the fade in milliseconds.
     */
    private static final int ANIMATION_DURATION = 60;

    private ValueAnimator.AnimatorUpdateListener updateAlpha;

    private ValueAnimator animator;

    /**
     * Constructor
     */
    public CaptureAnimation() {
        interpolator = new AccelerateInterpolator();
        // One animator is reused by every start; its raw 0 to 1 value is shaped later in draw.
        animator = ValueAnimator.ofFloat(0, 1);
        updateAlpha = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                draw((float) animation.getAnimatedValue());
            }
        };
    }

        @Override
        public void start(final View view, final Runnable onAnimationEnd) {
        this.view = view;
        // Listeners are added on every start; the end listener from an earlier start is cleared
        // here first so that only the current one runs.
        animator.addUpdateListener(updateAlpha);
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationEnd.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    @Override
    public void stop() {
        // end() jumps the animation to its final value, so the view finishes fully opaque before
        // the frame listener is removed.
        animator.end();
        animator.removeUpdateListener(updateAlpha);
    }

    private void draw(final float fraction) {
        // For example, fraction 0.5 becomes 0.25 on the accelerating curve, giving alpha 0.9 *
        // 0.25 + 0.1 = 0.325.
        float curveFraction = interpolator.getInterpolation(fraction);
        float alpha;
            alpha = (1F - ANIM_FRACTION) * curveFraction + ANIM_FRACTION;
        view.setAlpha(alpha);
    }

}
