/*
 * Lets one listener class serve several animations. The constructor records a target object and an
 * index, and each frame is forwarded with its animator to the static update helper that the index
 * selects. Indices 0 to 2 pick fixed targets, and every other index goes to the zoom bar handler,
 * so the stored object must match the chosen index.
 */
package com.huawei.camera.controller;

import android.animation.ValueAnimator;

import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.render.zoom.ZoomBar;

import app.animation.FaceRectDrawer;

/**
 * Forwards animation updates to one of several targets, chosen by index.
 */
public final class AnimatorDispatchListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object param0;

    public final int innerIndex;

    public AnimatorDispatchListener(Object obj, int in) {
        innerIndex = in;
        param0 = obj;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator arg0) {
        switch (this.innerIndex) {
            case 0:
                CollaborationActivity.updateFromAnimator((CollaborationActivity)this.param0, arg0);
                break;
            case 1:
                FaceRectDrawer.updateAlphaAndHidden((FaceRectDrawer)this.param0, arg0);
                break;
            case 2:
                CircleDrawable.invalidateOnZoomUpdate((CircleDrawable)this.param0, arg0);
                break;
            default:
                ZoomBar.invokeUpdateCircleAngle((ZoomBar)this.param0, arg0);
        }
    }
}
