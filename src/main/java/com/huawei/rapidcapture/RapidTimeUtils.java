/*
 * Times a quick-snapshot capture in wall-clock milliseconds held in shared static fields,
 * reporting start and duration to CameraPerformanceRadar. startTrace must precede stopTrace.
 */
package com.huawei.rapidcapture;

import com.huawei.camera2.utils.CameraPerformanceRadar;

class RapidTimeUtils {
    private static double sEndTime = 0.0D;
    private static double sStartTime = 0.0D;

    static void startTrace() {
        sStartTime = System.currentTimeMillis();
        CameraPerformanceRadar.reportQuickSnapshotPhotoStart();
    }

    static void stopTrace() {
        sEndTime = System.currentTimeMillis();
        CameraPerformanceRadar.reportQuickSnapshotPhotoEnd((int)(sEndTime - sStartTime));
    }

    /**
     * Converts to seconds: start 1000 and end 2500 give 1.5.
     */
    static double getElapsed() {
        return (sEndTime - sStartTime) / 1000.0D;
    }

    static double getRapidStartTime() {
        return sStartTime;
    }
}
