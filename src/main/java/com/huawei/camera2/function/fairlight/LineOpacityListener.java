/*
 * Animator update listener that applies each animated integer as the line paint alpha (0 to 255)
 * and redraws. It behaves like CircleOpacityListener but without the debug logging.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Listener when line alpha change
 */
final class LineOpacityListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    LineOpacityListener(PortraitFocusView portraitFocusView) {
        this.view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator va) {
        final int value = (Integer) va.getAnimatedValue();
        this.view.getLinePaint().setAlpha(value);
        this.view.invalidate();
    }
}
