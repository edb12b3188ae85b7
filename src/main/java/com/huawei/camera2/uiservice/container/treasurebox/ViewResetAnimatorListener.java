/*
 * When an animation ends, puts the target view back to scale 1 on both axes and alpha 1; a null
 * view is skipped.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * View Reset Animator Listener
 */
final class ViewResetAnimatorListener extends AnimatorListenerAdapter {
    final View view;

    ViewResetAnimatorListener(View targetView) {
        view = targetView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (view != null) {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(1.0f);
        }
    }
}
