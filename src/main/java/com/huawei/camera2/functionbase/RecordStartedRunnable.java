package com.huawei.camera2.functionbase;

import com.huawei.camera2.utils.Log;

/**
 * Keeps the AR tab view hidden while a video records: hides it when no pre-capture hid it before
 * the recorder started.
 */
class RecordStartedRunnable implements Runnable {
    private static final String TAG = "RecordStartedRunnable";

    private final BaseArVideoFunction function;

    /**
     * Creates the runnable for the given video function.
     *
     * @param function the function that started recording
     */
    RecordStartedRunnable(BaseArVideoFunction function) {
        this.function = function;
    }

    /**
     * Hides the tab view for the recording if it is still shown.
     */
    @Override
    public void run() {
        Log.debug(TAG, "record started");
        // Hiding again would read the already hidden material tab and overwrite isMaterialTabShow
        // with false, losing its shown state.
        if (!function.mIsCapture) {
            new PreCaptureRunnable(function).run();
        }
    }
}
