/*
 * Routes each ValueAnimator frame to an update on the stored target, picked by the selector given
 * at construction. The target is cast per selector, so it must match the class that case expects.
 */
package com.huawei.camera2.commonui;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.ui.container.footer.RecordingControlBar;

public final class AnimatorUpdateRouter implements ValueAnimator.AnimatorUpdateListener{
    public final int selector;
    public final Object target;

    public AnimatorUpdateRouter(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.selector) {
            case 0:
                ((DialogRotate) this.target).updateFadeInAlpha(animator);
                break;
            case 1:
                ((RecordingControlBar) this.target).onCameraSwitchScaleUpdate(animator);
                break;
            // Fallback for every other selector: the target must be a View and the animated value
            // a Float, so only a float animator works here.
            default:
                ((View)this.target).setAlpha(((Float) animator.getAnimatedValue()).floatValue());
                break;
        }
    }
}
