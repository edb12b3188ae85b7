package com.huawei.camera2.functionbase;

import com.huawei.camera2.utils.Log;

/**
 * Restores the AR tab view that a pre-capture hid when the capture is cancelled.
 */
class PreCaptureCancelRunnable implements Runnable {
    private static final String TAG = "PreCaptureCancelRunnable";

    private final BaseArVideoFunction function;

    /**
     * Creates the runnable for the given video function.
     *
     * @param function the function whose tab view is restored
     */
    PreCaptureCancelRunnable(BaseArVideoFunction function) {
        this.function = function;
    }

    /**
     * Shows the tab view again if the pre-capture hid it.
     */
    @Override
    public void run() {
        // Only undoes a hide done by PreCaptureRunnable; clearing mIsCapture afterwards keeps a
        // second cancel from restoring twice.
        if (function.mIsCapture) {
            Log.debug(TAG, "capture cancelled, restore tab view");
            function.showTabView();
            function.mIsCapture = false;
        }
    }
}
