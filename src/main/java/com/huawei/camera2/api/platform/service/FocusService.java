package com.huawei.camera2.api.platform.service;

import android.graphics.Point;

/**
 * Focus related querying APIs are defined in this interface.
 */
public interface FocusService extends FocusExecutor {

    /**Focus work type.*/
    public enum ExitType {
        /**set manually. */
        MANUAL_SET,
        /**exit from touch focus.*/
        TOUCH_FOCUS,
        /**exit from touch focus or after capture.*/
        TOUCH_OR_CAPTURE,
        /**exit from touch focus or ends got video.*/
        TOUCH_OR_VIDEO_END
    }

    /**
     * Focus mode enumerates the currently supported AF modes.
     */
    public enum FocusMode {
        /**
         * AFS Mode.
         */
        AF_S,
        /**
         * AFC Mode.
         */
        AF_C,
        /**
         * Manual focus mode.
         */
        MF,

        /**
         * auto focus model.
         */
        Auto
    }

    /**
     * Register a callback to listen to focus state and focus mode changes.
     *
     * @param callback Focus status and focus mode callback.
     */
    void addStateCallback(FocusStateCallback callback);


    /**
     * Remove a registered callback.
     *
     * @param callback Focus status and focus mode callback.
     */
    void removeStateCallback(FocusStateCallback callback);

    /**
     * Callback used to listen to focus status.
     */
    public abstract class FocusStateCallback {

        /**
         * Callback function, called when focused.
         * Focus locked means whether focus lock is needed after focused.
         *
         * @param lockFocus true means needs to lock focus.
         * @param focused whether focus success.
         * @return whether callback executed by this listener.
         */
        public abstract boolean onFocused(boolean lockFocus, boolean focused);

        /**
         * Callback function, called when focus mode changed.
         *
         * @param mode new mode.
         */
        public abstract void onFocusModeChanged(FocusMode mode);

        /**
         * Callback function, called when focus start.
         *
         * @param autoExposure the focus point.
         * @param fastFocus true means needs to use fast focus.
         */
        public abstract void onStart(Point autoExposure, boolean fastFocus);

        /**
         * Callback function, called when focus is cancelled.
         */
        public abstract void onCancelled();

        /**
         * Callback function, called when focus distance changed.
         *
         * @param distance new foucs distance set to the camera device.
         */
        public abstract void onManualFocusDistanceChanged(float distance);

        /**
         * Callback function, called when enter or exit metering separate.
         *
         * @param enterSeparate true if enter metering separate, false if exit metering separate.
         */
        public abstract void onEnterMeteringSeparate(boolean enterSeparate);


        /**
         * Callback function, caller when focus position changed.
         *
         * @param focusPoint current focus position
         */
        public void onFocusPositionChanged(Point focusPoint) {
            // Do nothing
        }

        /**
         * Callback function of unlockable.
         */
        public abstract void onUnLocked();
    }

    /**
     * Called when exit the current focus mode.
     */
    abstract class OnExitListener {

        /**
         * Called on exit.
         */
        public abstract void onExit();
    }

}
