/*
 * Animator update listener used by PortraitFocusView.unfocus. Each frame sets the circle radius,
 * stepping from four pixels below the base radius back up to it over 50 ms, then logs and redraws.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Listener that sets the circle radius while the focus line is released
 */
final class DisFocusedRadiusListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    DisFocusedRadiusListener(PortraitFocusView portraitFocusView) {
        this.view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator va) {
        int value = (Integer) va.getAnimatedValue();
        androidx.fragment.app.IntLog.debugInt("disFocusedLineAnimator value = ", value, "PortraitFocusViewAnimatorUtil");
        // onDraw reads this radius, so the invalidate that follows is what makes each step
        // visible.
        this.view.setCircleRadius(value);
        this.view.invalidate();
    }
}
