/*
 * Resizes a Rectangle2CircleView on each animator frame to the width and height of the animated
 * Rect, so a Rect-valued animator grows or shrinks the view; the Rect's offsets are not used, so
 * its position still comes from layout.
 */
package com.huawei.camera.controller;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * The listener of the animation for rectangle to circle transform
 */
public final class RectangleToCircleAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final Rectangle2CircleView rectView;

    public RectangleToCircleAnimationListener(Rectangle2CircleView rectangle2CircleView) {
        this.rectView = rectangle2CircleView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float f = Rectangle2CircleView.radius2;
        Rectangle2CircleView rectangle2CircleView = this.rectView;
        Object animatedValue = valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = rectangle2CircleView.getLayoutParams();
        // Only the size is taken, e.g. a Rect of (10, 20, 110, 70) gives 100 by 50. A value that
        // is not a Rect leaves the size as it was, but the params are still set again, which
        // requests a new layout.
        if (animatedValue instanceof Rect) {
            layoutParams.width = ((Rect) animatedValue).width();
            layoutParams.height = ((Rect) animatedValue).height();
        }
        rectangle2CircleView.setLayoutParams(layoutParams);
    }
}
