package com.huawei.camera.controller;

import android.app.Activity;
import android.os.SystemClock;

import com.huawei.camera2.utils.Log;

import java.util.function.BiConsumer;

/**
 * Receives the memory snapshots that the startup monitor takes around the first preview frame, and
 * writes them to the performance log together with the start type and the time since that frame.
 */
public final class PerformanceReportConsumer implements BiConsumer<String, String> {
    private static final String TAG = "PerformanceReportConsumer";

    private final Activity activity;
    private final String startType;
    private final long firstFrameTime;

    /**
     * Creates the consumer.
     *
     * @param activity the camera activity that started
     * @param startType "Hard", "Cold" or "Hot"
     * @param firstFrameTime the elapsed realtime of the first preview frame
     */
    public PerformanceReportConsumer(Activity activity, String startType, long firstFrameTime) {
        this.activity = activity;
        this.startType = startType;
        this.firstFrameTime = firstFrameTime;
    }

    @Override
    public void accept(String memInfoBefore, String memInfoAfter) {
        // Nothing is reported when the activity is null or already finishing; the snapshots are
        // dropped.
        if (activity == null || activity.isFinishing()) {
            Log.debug(TAG, "activity is finishing, skip the startup memory report");
            return;
        }
        // Both times come from elapsedRealtime, so deep sleep counts as well. For example, a frame
        // at 1000 and now at 1350 gives 350ms.
        long cost = SystemClock.elapsedRealtime() - firstFrameTime;
        Log.info(TAG, "camera " + startType + " start, memory before: " + memInfoBefore + ", memory after: "
                + memInfoAfter + ", " + cost + "ms after the first frame");
    }
}
