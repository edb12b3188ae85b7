package com.huawei.camera2.functionbase;

import com.huawei.camera2.utils.Log;

/**
 * Stops an AR video recording once its maximum duration is reached.
 */
class StopRecordingRunnable implements Runnable {
    private static final String TAG = "StopRecordingRunnable";

    private final BaseArVideoFunction function;

    /**
     * Creates the runnable for the given video function.
     *
     * @param function the function whose recording is stopped
     */
    StopRecordingRunnable(BaseArVideoFunction function) {
        this.function = function;
    }

    /**
     * Stops the capture flow while recording; a late timer after a manual stop does nothing.
     */
    @Override
    public void run() {
        // The timer may fire after a manual stop or a failure; the state check keeps it from
        // stopping a capture that no longer records.
        if (function.getRecordState() == BaseArVideoFunction.RecordState.RECORDING) {
            Log.debug(TAG, "max duration reached, stop recording");
            function.mode.getCaptureFlow().stopCapture(true);
        }
    }
}
