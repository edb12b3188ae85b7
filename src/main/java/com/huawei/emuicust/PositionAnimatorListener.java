package com.huawei.emuicust;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listener of the side capture button's slide to the screen edge: when the slide ends or is
 * cancelled, the button takes touches again.
 */
public final class PositionAnimatorListener extends AnimatorListenerAdapter {
    private final SideCaptureButton button;

    /**
     * Creates the listener for a button.
     *
     * @param button the button that slides
     */
    public PositionAnimatorListener(SideCaptureButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        button.isPositionAnimating = false;
    }

    /**
     * Cancel clears the flag too; otherwise a slide cut short would leave isPositionAnimating true
     * and the button would not take touches again.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        button.isPositionAnimating = false;
    }
}
