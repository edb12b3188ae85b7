/*
 * Animator update listener for the dimming rectangle. Each animated integer becomes the alpha of
 * an opaque-black ARGB on the view's rect paint, which onDraw fills outside the circle.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

/**
 * listener when rect alpha change
 */
final class RectOpacityListener implements ValueAnimator.AnimatorUpdateListener {
    final PortraitFocusView view;

    RectOpacityListener(PortraitFocusView portraitFocusView) {
        view = portraitFocusView;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator ag) {
        int alpha = (Integer) ag.getAnimatedValue();
        // setARGB replaces the colour together with the alpha, so the rectangle stays black at
        // every step.
        view.getRectPaint().setARGB(alpha, 0, 0, 0);
        view.invalidate();
    }
}
