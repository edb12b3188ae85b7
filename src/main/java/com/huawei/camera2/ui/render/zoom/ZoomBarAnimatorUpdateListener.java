/*
 * Routes each ValueAnimator frame to one of two static handlers chosen by the action code: 0 sends
 * the target, as a ZoomBar, to invokeRestoreLongLineAnim, and any other value sends it, as a
 * TreasureBoxAnimator, to applyAnimatedProgress.
 */
package com.huawei.camera2.ui.render.zoom;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;

public final class ZoomBarAnimatorUpdateListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final java.lang.Object target;

    public ZoomBarAnimatorUpdateListener(java.lang.Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(android.animation.ValueAnimator valueAnimator) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                // The target's type must match the action code, because each branch casts it to a
                // different class and a mismatch throws ClassCastException.
                ZoomBar.invokeRestoreLongLineAnim((com.huawei.camera2.ui.render.zoom.ZoomBar) target, valueAnimator);
                return;
            default:
                TreasureBoxAnimator.applyAnimatedProgress((TreasureBoxAnimator) target, valueAnimator);
                return;
        }
    }
}
