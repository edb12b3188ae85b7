/*
 * Forwards each ValueAnimator frame to one of three static update handlers, picked by the selector
 * fixed at construction. The untyped target is cast to the class that selector expects, so a
 * target of the wrong type throws ClassCastException on the first frame.
 */
package com.huawei.camera2.commonui;

import android.animation.ValueAnimator;

import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.render.zoom.ZoomOpenStateDrawable;

public final class AnimationUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener{
    public final int selector;
    public final Object target;

    public AnimationUpdateDispatcher(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.selector) {
            case 0 :
                AutoRotateAdapter.onAnimationUpdate((AutoRotateAdapter)this.target, animator);
                break;
            case 1 :
                ControlBarSwitcher.applyCameraSwitchRotation((ControlBarSwitcher)this.target, animator);
                break;
            // Any selector other than 0 or 1, negatives included, lands here.
            default:
                ZoomOpenStateDrawable.updateExitSlideAnimation((ZoomOpenStateDrawable)this.target, animator);
                break;
        }
    }
}
