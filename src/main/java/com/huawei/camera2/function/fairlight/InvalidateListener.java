/*
 * Animator update listener that redraws the focus view on every frame without reading the animated
 * value. unfocus attaches it to its line opacity animator.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * Animation Listener class
 */
final class InvalidateListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    InvalidateListener(PortraitFocusView portraitFocusView) {
        this.view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator va) {
        this.view.invalidate();
    }
}
