/*
 * Forwards each frame of a ValueAnimator to one target, chosen by the index given at construction,
 * and passes the animator so the target can read its current value. Indices 0 to 4 map to fixed
 * targets; they are listed out of numeric order, which has no effect. Any other index treats the
 * stored object as a rotate-helper update listener.
 */
package com.huawei.camera.controller;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.render.zoom.ZoomInitStateDrawable;
import com.huawei.camera2.utils.RotateHelper;

/**
 * Forwards animation updates to one of several targets, chosen by index.
 */
public final class ZoomAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object param0;

    public final int innerIndex;

    public ZoomAnimatorListener(Object obj, int in) {
        innerIndex = in;
        param0 = obj;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator arg0) {
        switch (this.innerIndex) {
            case 2:
                ModeEditPageAdapter.updateAlphaFromAnimator((View)this.param0, arg0);
                break;
            case 3:
                CircleDrawable.invalidateOnFadeUpdate((CircleDrawable)this.param0, arg0);
                break;
            case 4:
                ((ZoomInitStateDrawable)this.param0).onSlideAnimatorUpdate(arg0);
                break;
            case 0:
                CollaborationActivity.refreshFromAnimator((CollaborationActivity)this.param0, arg0);
                break;
            case 1:
                Rectangle2CircleView.updateRadius((Rectangle2CircleView)this.param0, arg0);
                break;
            default:
                RotateHelper.onAlphaAnimationUpdate((RotateHelper.OnUpdateViewAnimatorListener)this.param0,
                        arg0);
        }
    }
}
