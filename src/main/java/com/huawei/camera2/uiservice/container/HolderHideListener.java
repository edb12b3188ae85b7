package com.huawei.camera2.uiservice.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the preview bottom background when the animation ends
 */
final class HolderHideListener extends AnimatorListenerAdapter {
    /**
     *  The PreviewArea reference
     */
    final PreviewArea area;

    HolderHideListener(PreviewArea area) {
        super();
        this.area = area;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // Hidden only at the end, so the background stays visible throughout the animation.
        area.bottomBackgroundView.setVisibility(View.INVISIBLE);
    }
}
