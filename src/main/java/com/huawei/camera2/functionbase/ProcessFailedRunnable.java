package com.huawei.camera2.functionbase;

import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.utils.Log;

/**
 * Undoes the recording UI when the recording process fails: ends the shutter button's loading,
 * hides the saving view and restores the AR tab view.
 */
class ProcessFailedRunnable implements Runnable {
    private static final String TAG = "ProcessFailedRunnable";

    private final BaseArVideoFunction function;

    /**
     * Creates the runnable for the given video function.
     *
     * @param function the function whose recording failed
     */
    ProcessFailedRunnable(BaseArVideoFunction function) {
        this.function = function;
    }

    /**
     * Restores the UI after a failed recording.
     */
    @Override
    public void run() {
        Log.warn(TAG, "record process failed, restore ui");
        // Ends the loading animation only when the drawable supports it; other drawables are left
        // as they are.
        if (function.uiController.getShutterButton() != null) {
            Drawable shutterButtonDrawable = function.uiController.getShutterButton().getDrawable();
            if (shutterButtonDrawable instanceof ModeConfiguration.ShutterButtonAnimatable) {
                ((ModeConfiguration.ShutterButtonAnimatable) shutterButtonDrawable).completeLoading();
            }
        }
        // The saving view is hidden whether or not the tab view was hidden.
        function.uiController.hideFullScreenView();
        // Same restore as a cancel: only when a pre-capture hid the tab view, and only once.
        if (function.mIsCapture) {
            function.showTabView();
            function.mIsCapture = false;
        }
    }
}
