package com.huawei.camera2.utils;

import android.os.Bundle;

import com.huawei.android.fsm.HwFoldScreenManagerEx;

/**
 * The camera's access to the fold screen manager of the platform: the display mode and fold state of a foldable
 * device, their listeners, and the tips the fold screen manager shows.
 */
public final class FoldScreenManager {
    /**
     * Every method passes straight to HwFoldScreenManagerEx; nothing is cached, so each getter
     * asks the platform anew.
     */
    private static final String TAG = "FoldScreenManager";

    private FoldScreenManager() {
    }

    /**
     * Returns the display mode (full, main, sub or coordination).
     *
     * @return the display mode
     */
    public static int getDisplayMode() {
        return HwFoldScreenManagerEx.getDisplayMode();
    }

    /**
     * Sets the display mode.
     *
     * @param displayMode the display mode
     */
    public static void setDisplayMode(int displayMode) {
        Log.debug(TAG, "setDisplayMode " + displayMode);
        // Logged before the call, so the requested mode shows in the log even when the platform
        // call fails.
        HwFoldScreenManagerEx.setDisplayMode(displayMode);
    }

    /**
     * Returns the fold state (expanded, folded or half folded).
     *
     * @return the fold state
     */
    public static int getFoldState() {
        return HwFoldScreenManagerEx.getFoldableState();
    }

    /**
     * Unlocks a display mode locked by the camera.
     *
     * @param displayMode the display mode
     * @return the result of the fold screen manager
     */
    public static int unlockDisplayMode(int displayMode) {
        // The result code is returned as the platform gives it, uninterpreted.
        return HwFoldScreenManagerEx.unlockDisplayMode(displayMode);
    }

    /**
     * Asks the fold screen manager to show a tip.
     *
     * @param tipType the tip
     * @param extra the tip's data
     */
    public static void reqShowTipsToFsm(int tipType, Bundle extra) {
        HwFoldScreenManagerEx.reqShowTipsToFsm(tipType, extra);
    }

    /**
     * Listens to changes of the display mode.
     *
     * @param listener the listener
     */
    public static void registerFoldDisplayStateChangeListener(HwFoldScreenManagerEx.FoldDisplayModeListener listener) {
        // Each register call is paired with its unregister call on the same listener object, or
        // the listener stays registered.
        HwFoldScreenManagerEx.registerFoldDisplayMode(listener);
    }

    /**
     * Stops listening to changes of the display mode.
     *
     * @param listener the listener
     */
    public static void unRegisterFoldDisplayStateChangeListener(
            HwFoldScreenManagerEx.FoldDisplayModeListener listener) {
        HwFoldScreenManagerEx.unregisterFoldDisplayMode(listener);
    }

    /**
     * Listens to changes of the fold state.
     *
     * @param listener the listener
     */
    public static void registerFoldableStateListener(HwFoldScreenManagerEx.FoldableStateListener listener) {
        HwFoldScreenManagerEx.registerFoldableState(listener, 1);
    }

    /**
     * Stops listening to changes of the fold state.
     *
     * @param listener the listener
     */
    public static void unregisterFoldableStateListener(HwFoldScreenManagerEx.FoldableStateListener listener) {
        HwFoldScreenManagerEx.unregisterFoldableState(listener);
    }

    /**
     * Listens to the tip requests of the fold screen manager.
     *
     * @param listener the listener
     * @param tipTypes the tips listened to
     */
    public static void registerFsmTipsRequestListener(HwFoldScreenManagerEx.FoldFsmTipsRequestListener listener,
            int tipTypes) {
        HwFoldScreenManagerEx.registerFsmTipsRequestListener(listener, tipTypes);
    }

    /**
     * Stops listening to the tip requests of the fold screen manager.
     *
     * @param listener the listener
     */
    public static void unregisterFsmTipsRequestListener(HwFoldScreenManagerEx.FoldFsmTipsRequestListener listener) {
        HwFoldScreenManagerEx.unregisterFsmTipsRequestListener(listener);
    }

    /**
     * Locks the display mode against fold state changes; the listener hears the fold state while
     * the lock holds.
     *
     * @param displayMode the display mode
     * @param listener the fold state listener
     * @return the result of the fold screen manager
     */
    public static int lockDisplayMode(int displayMode, HwFoldScreenManagerEx.FoldableStateListener listener) {
        // The listener is registered before the lock is requested, so it hears fold changes from
        // the moment the lock holds. It stays registered whatever the lock result is.
        // unlockDisplayMode does not remove it; unregisterFoldableStateListener does.
        registerFoldableStateListener(listener);
        return HwFoldScreenManagerEx.lockDisplayMode(displayMode);
    }
}
