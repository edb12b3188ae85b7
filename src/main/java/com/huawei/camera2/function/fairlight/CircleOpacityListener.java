/*
 * Animator update listener that copies each animated integer into the focus view's line paint
 * alpha, logs it and redraws the view.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Listener when circle alpha
 */
final class CircleOpacityListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    CircleOpacityListener(PortraitFocusView portraitFocusView) {
        this.view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator ag) {
        // The cast needs an integer animator, such as one built with ofInt; Paint alpha takes
        // values from 0 to 255.
        final int value = (Integer) ag.getAnimatedValue();
        androidx.fragment.app.IntLog.debugInt("value = ", value, "PortraitFocusViewAnimatorUtil");
        this.view.getLinePaint().setAlpha(value);
        this.view.invalidate();
    }
}
