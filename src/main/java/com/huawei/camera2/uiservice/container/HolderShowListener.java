package com.huawei.camera2.uiservice.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows the preview bottom background when the animation ends
 */
final class HolderShowListener extends AnimatorListenerAdapter {
    final PreviewArea area;

    /**
     * Construction Holder Show Listener
     * @param area the preview area reference
     */
    HolderShowListener(PreviewArea area) {
        super();
        this.area = area;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // Shown only once the animation completes, not when it starts.
        area.bottomBackgroundView.setVisibility(View.VISIBLE);
    }
}
