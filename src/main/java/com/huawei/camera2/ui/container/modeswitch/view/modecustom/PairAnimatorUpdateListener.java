/*
 * Holds a fixed width scale and two views so that each frame of a ValueAnimator passes them, with
 * the animator, to LinearItemDragHelper.onBigViewScaleUpdate.
 */
package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Animation update listener that forwards the updates for a pair of views to LinearItemDragHelper.
 */
public final class PairAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final float scale;
    public final View firstView;
    public final View secondView;

    public PairAnimatorUpdateListener(float widthScale, View firstValue, View secondValue) {
        this.scale = widthScale;
        this.firstView = firstValue;
        this.secondView = secondValue;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Runs on every animation frame, and since the fields are final, each frame gets the same
        // views and scale.
        LinearItemDragHelper.onBigViewScaleUpdate(firstView, secondView, scale,animation);
    }
}
