/*
 * Animator update listener that stores each animated integer as the focus view's circle radius and
 * redraws. PortraitFocusView attaches it on hide, where the radius grows from the base radius to
 * 1.16 times it.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Listener when circle radius change
 */
final class CircleRadiusListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    CircleRadiusListener(PortraitFocusView portraitFocusView) {
        this.view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator ag) {
        // The cast needs an integer animator; a non-Integer animated value fails here.
        final int value = (Integer) ag.getAnimatedValue();
        androidx.fragment.app.IntLog.debugInt("value = ", value, "PortraitFocusViewAnimatorUtil");
        this.view.setCircleRadius(value);
        this.view.invalidate();
    }
}
