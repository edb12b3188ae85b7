package com.huawei.camera.controller;

import android.os.Bundle;

import com.huawei.android.fsm.HwFoldScreenManagerEx;

/**
 * Fold state listener of a flip tip controller while it holds the display mode locked: each fold
 * state change is handed to the controller, which switches the camera or resets and unlocks.
 */
final class FlipTipHelper implements HwFoldScreenManagerEx.FoldableStateListener {
    /**
     * Held by a strong reference, so the controller stays alive while this listener is registered.
     */
    private final FlipTipViewController controller;

    FlipTipHelper(FlipTipViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onStateChange(Bundle extra) {
        // Every change is forwarded unfiltered, together with its extra bundle.
        FlipTipViewController.onLockFoldStateChanged(controller, extra);
    }
}
