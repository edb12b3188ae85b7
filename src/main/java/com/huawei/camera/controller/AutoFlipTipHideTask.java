package com.huawei.camera.controller;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.LottieShadowView;

/**
 * Hides the auto flip tip of a flip tip controller on the main thread: the flip animation stops
 * and the tip view is gone.
 */
final class AutoFlipTipHideTask implements Runnable {
    private final FlipTipViewController controller;

    AutoFlipTipHideTask(FlipTipViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        View flipTipView = controller.flipTipView;
        // The view is read when the task runs, not when it was posted. If it does not exist at
        // that point, there is nothing to hide.
        if (flipTipView == null) {
            return;
        }
        View animationView = flipTipView.findViewById(R.id.shortAnimationView);
        // The instanceof check also skips a missing animation view, because findViewById returns
        // null for it.
        if (animationView instanceof LottieShadowView) {
            ((LottieShadowView) animationView).cancelAnimation();
        }
        flipTipView.setVisibility(View.GONE);
    }
}
