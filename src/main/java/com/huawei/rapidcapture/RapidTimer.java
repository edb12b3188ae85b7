package com.huawei.rapidcapture;

import com.huawei.camera2.utils.CameraPerformanceRadar;

/**
 * Static times in milliseconds from the wall clock. Until both times are set, the elapsed result
 * uses their default of zero.
 */
final class RapidTimer {
    private static double startTime;
    private static double endTime;

    /**
     * get the time elapsed in seconds.
     *
     * @return time difference
     */
    static double getElapsedSeconds() {
        final double elapsedTime = endTime - startTime;
        // Converts to seconds. For example, 1500 ms gives 1.5.
        return elapsedTime / 1000.0d;
    }

    /**
     * get thread start time.
     *
     * @return start time
     */
    static double getStartTime() {
        return startTime;
    }

    /**
     * RapidTimer start counting the time.
     */
    static void startTiming() {
        startTime = (double)System.currentTimeMillis();
        CameraPerformanceRadar.reportQuickSnapshotPhotoStart();
    }

    /**
     * RapidTimer end counting the time.
     */
    static void endTiming() {
        endTime = (double)System.currentTimeMillis();
        // Reports the span as whole milliseconds.
        CameraPerformanceRadar.reportQuickSnapshotPhotoEnd((int) (endTime - startTime));
    }
}
