package com.huawei.camera2.modebase;

import android.content.Context;

import com.huawei.camera2.api.uicontroller.RecorderTimerInterface;
import com.huawei.camera2.utils.Log;

/**
 * Base of the dual-view video modes: a video mode whose recorder timer is shown centered in the
 * window while the mode is active.
 */
public abstract class BaseIxdeZoMode extends AbstractVideoMode {
    private static final String TAG = "BaseIxdeZoMode";

    /**
     * Constructor.
     *
     * @param context the plugin context
     */
    public BaseIxdeZoMode(Context context) {
        super(context);
    }

    /**
     * Centers the recorder timer in the window; runs on the UI thread.
     */
    public void centerRecorderTimer() {
        setRecorderTimerCentered(true);
    }

    /**
     * Gives the recorder timer of the mode its normal place back; runs on the UI thread.
     *
     * @param mode the dual-view video mode
     */
    public static void uncenterRecorderTimer(BaseIxdeZoMode mode) {
        if (mode != null) {
            mode.setRecorderTimerCentered(false);
        }
    }

    private void setRecorderTimerCentered(boolean isCentered) {
        RecorderTimerInterface recorderTimer = uiController != null ? uiController.getRecorderTimer() : null;
        if (recorderTimer == null) {
            Log.warn(TAG, "no recorder timer to center: " + isCentered);
            return;
        }
        recorderTimer.setCenterInWindow(isCentered);
    }
}
