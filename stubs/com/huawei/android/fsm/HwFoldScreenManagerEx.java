/*
 * Stand-in for com.huawei.android.fsm.HwFoldScreenManagerEx, the phone platform's fold-screen manager.
 */
package com.huawei.android.fsm;

import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fold-screen manager of a device that does not fold: its fold state is unknown (0) and its display mode is
 * undefined (0) until the app sets one; setting a mode tells the display-mode listeners. The fold-state and tips
 * listeners are kept but never called, as nothing folds.
 */
public final class HwFoldScreenManagerEx {
    private static final String TAG = "HwFoldScreenManagerEx";

    private static final int FOLD_STATE_UNKNOWN = 0;

    private static final List<FoldDisplayModeListener> DISPLAY_MODE_LISTENERS = new CopyOnWriteArrayList<>();

    private static final List<FoldableStateListener> STATE_LISTENERS = new CopyOnWriteArrayList<>();

    private static final List<FoldFsmTipsRequestListener> TIPS_LISTENERS = new CopyOnWriteArrayList<>();

    private static volatile int displayMode = 0;

    private HwFoldScreenManagerEx() {
    }

    /**
     * Returns the display mode.
     *
     * @return the mode, 0 when none was set
     */
    public static int getDisplayMode() {
        return displayMode;
    }

    /**
     * Sets the display mode and tells the display-mode listeners.
     *
     * @param mode the mode
     */
    public static void setDisplayMode(int mode) {
        if (displayMode == mode) {
            return;
        }
        displayMode = mode;
        for (FoldDisplayModeListener listener : DISPLAY_MODE_LISTENERS) {
            listener.onScreenDisplayModeChange(mode);
        }
    }

    /**
     * Locks the display mode so that folding does not change it; a device that does not fold never changes it.
     *
     * @param mode the mode
     * @return 0 (done)
     */
    public static int lockDisplayMode(int mode) {
        Log.i(TAG, "lock display mode " + mode);
        return 0;
    }

    /**
     * Releases a display mode that the app locked; a device that does not fold holds no lock.
     *
     * @param mode the mode
     * @return 0 (done)
     */
    public static int unlockDisplayMode(int mode) {
        return 0;
    }

    /**
     * Returns the fold state.
     *
     * @return 0, unknown: the device does not fold
     */
    public static int getFoldableState() {
        return FOLD_STATE_UNKNOWN;
    }

    /**
     * Asks the fold-screen manager to show a tip; a device that does not fold shows none.
     *
     * @param tipType the tip
     * @param extra its details
     */
    public static void reqShowTipsToFsm(int tipType, Bundle extra) {
        Log.i(TAG, "no fold-screen tips on this device: " + tipType);
    }

    /**
     * Adds a display-mode listener.
     *
     * @param listener the listener
     */
    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        if (listener != null && !DISPLAY_MODE_LISTENERS.contains(listener)) {
            DISPLAY_MODE_LISTENERS.add(listener);
        }
    }

    /**
     * Removes a display-mode listener.
     *
     * @param listener the listener
     */
    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        DISPLAY_MODE_LISTENERS.remove(listener);
    }

    /**
     * Adds a fold-state listener.
     *
     * @param listener the listener
     * @param type the kind of state reported
     */
    public static void registerFoldableState(FoldableStateListener listener, int type) {
        if (listener != null && !STATE_LISTENERS.contains(listener)) {
            STATE_LISTENERS.add(listener);
        }
    }

    /**
     * Removes a fold-state listener.
     *
     * @param listener the listener
     */
    public static void unregisterFoldableState(FoldableStateListener listener) {
        STATE_LISTENERS.remove(listener);
    }

    /**
     * Adds a tips-request listener.
     *
     * @param listener the listener
     * @param tipTypes the tips listened to
     */
    public static void registerFsmTipsRequestListener(FoldFsmTipsRequestListener listener, int tipTypes) {
        if (listener != null && !TIPS_LISTENERS.contains(listener)) {
            TIPS_LISTENERS.add(listener);
        }
    }

    /**
     * Removes a tips-request listener.
     *
     * @param listener the listener
     */
    public static void unregisterFsmTipsRequestListener(FoldFsmTipsRequestListener listener) {
        TIPS_LISTENERS.remove(listener);
    }

    /**
     * Told when the display mode changes.
     */
    public interface FoldDisplayModeListener {
        /**
         * Called with the new display mode.
         *
         * @param displayMode the mode
         */
        void onScreenDisplayModeChange(int displayMode);
    }

    /**
     * Told when the fold state changes.
     */
    public interface FoldableStateListener {
        /**
         * Called with the new state.
         *
         * @param extra the state details
         */
        void onStateChange(Bundle extra);
    }

    /**
     * Told when the fold-screen manager asks the app to show a tip.
     */
    public interface FoldFsmTipsRequestListener {
        /**
         * Called for a tip request.
         *
         * @param phoneOrientation the phone's orientation
         * @param extra the request details
         */
        void onRequestFsmTips(int phoneOrientation, Bundle extra);
    }
}
