package com.huawei.camera2.modebase;

import com.huawei.camera2.utils.Log;

/**
 * Dispatches by case id: 0 logs the shutter button positions of a SlowShutterMode$8 task; other ids are unknown and
 * only logged.
 */
public final class CaptureRunnable implements Runnable {
    private static final String TAG = "CaptureRunnable";

    private final int caseId;
    private final Object target;

    /**
     * Creates the runnable.
     *
     * @param target the object the case works on
     * @param caseId the case id
     */
    public CaptureRunnable(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public void run() {
        if (caseId == 0) {
            SlowShutterMode$8.logShutterRects((SlowShutterMode$8) target);
            return;
        }
        Log.warn(TAG, "unknown case " + caseId);
    }
}
