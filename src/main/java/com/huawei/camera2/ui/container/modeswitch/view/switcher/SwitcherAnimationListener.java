/*
 * Maps each animation frame's value onto a view, with the constructor's kind choosing what to
 * change: alpha (kinds 0 and 1), horizontal scale (kind 2), or, for any other kind, passing the
 * animator to a RecordingControlBar.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.camera2.ui.container.footer.RecordingControlBar;

public final class SwitcherAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View view;

    public SwitcherAnimationListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each update reads the animator's current value, which must be a Float for kinds 0 to 2.
        switch (this.kind) {
            case 0:
                this.view.setAlpha((float) animation.getAnimatedValue());
                break;
            case 1:
                // Only kind 1 skips the update when the view or animator is null.
                if (this.view != null && animation != null) {
                    this.view.setAlpha((Float) animation.getAnimatedValue());
                }
                break;
            case 2:
                this.view.setScaleX((Float) animation.getAnimatedValue());
                break;
            // Any kind other than 0, 1 or 2 needs the view to be a RecordingControlBar, or the
            // cast fails.
            default:
                ((RecordingControlBar) this.view).onCameraSwitchOutCircleUpdate(animation);
                break;
        }
    }
}
