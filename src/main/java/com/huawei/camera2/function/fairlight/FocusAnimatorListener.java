/*
 * Animator lifecycle listener that records in ImmersionLogger's shared static flags whether a
 * growing radius animation is running. Only animations whose start radius is below their end
 * radius touch the flags. When such an animation ends and a hide is pending, the focused animator
 * is replayed on the view.
 */
package com.huawei.camera2.function.fairlight;

import android.animation.Animator;

/**
 * listener when Focus animator end
 */
final class FocusAnimatorListener implements Animator.AnimatorListener {
    final int startRadius;

    final int endRadius;

    final PortraitFocusView focusView;

    FocusAnimatorListener(int startRadius, int endRadius, PortraitFocusView focusView) {
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.focusView = focusView;
    }

    @Override
    public final void onAnimationCancel(Animator ag) {
    }

    @Override
    public final void onAnimationEnd(Animator ag) {
        if (this.startRadius < this.endRadius) {
            ImmersionLogger.isAnimating = false;
            if (ImmersionLogger.hidePending) {
                ImmersionLogger.playFocusedAnimator(this.focusView);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator ag) {
    }

    @Override
    public final void onAnimationStart(Animator ag) {
        if (this.startRadius < this.endRadius) {
            ImmersionLogger.isAnimating = true;
        }
    }
}
