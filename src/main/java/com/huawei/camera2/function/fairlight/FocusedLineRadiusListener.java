/*
 * Animator update listener that writes each animated integer into the focus view's circle radius,
 * logs it and redraws.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Listener when set circle radius
 */
final class FocusedLineRadiusListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    FocusedLineRadiusListener(PortraitFocusView portraitFocusView) {
        this.view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator va) {
        // The cast needs an integer animator; onDraw picks up the new radius after invalidate.
        int value = (Integer) va.getAnimatedValue();
        androidx.fragment.app.IntLog.debugInt("focusedLineAnimator value = ", value, "PortraitFocusViewAnimatorUtil");
        this.view.setCircleRadius(value);
        this.view.invalidate();
    }
}
