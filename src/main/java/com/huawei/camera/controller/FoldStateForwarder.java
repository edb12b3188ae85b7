/*
 * Adapts the fold-screen state listener interface by passing each state bundle, together with its
 * owner, to FlipTipViewController.onLockFoldStateChanged.
 */
package com.huawei.camera.controller;

import android.os.Bundle;

import com.huawei.android.fsm.HwFoldScreenManagerEx;

/**
 * forward onStateChange to FlipTipViewController
 */
public final class FoldStateForwarder implements HwFoldScreenManagerEx.FoldableStateListener {
    /**
     * The controller is passed back into every callback.
     */
    public final FlipTipViewController owner;

    public FoldStateForwarder(FlipTipViewController owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChange(final Bundle bundle) {
        FlipTipViewController.onLockFoldStateChanged(owner, bundle);
    }
}
