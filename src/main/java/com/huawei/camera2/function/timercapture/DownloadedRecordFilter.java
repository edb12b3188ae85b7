package com.huawei.camera2.function.timercapture;

import com.huawei.camera2.utils.Log;

/**
 * Holds one task that waits until the downloaded records are filtered; SwitchRunnable runs it
 * once on the thread it is posted to.
 */
public final class DownloadedRecordFilter {
    private static final String TAG = "DownloadedRecordFilter";

    private Runnable pendingTask;

    /**
     * Creates the filter with the task to run when it is done.
     *
     * @param pendingTask the task run by runPendingTask, or null for none
     */
    public DownloadedRecordFilter(Runnable pendingTask) {
        this.pendingTask = pendingTask;
    }

    /**
     * Runs the pending task once and clears it, so a second post does nothing.
     *
     * @param filter the filter whose task is run
     */
    public static void runPendingTask(DownloadedRecordFilter filter) {
        // The field is cleared before the task runs, so a task that posts the filter again, or one
        // that throws, can never run twice. The filter itself must not be null.
        Runnable task = filter.pendingTask;
        filter.pendingTask = null;
        if (task == null) {
            Log.debug(TAG, "no pending task");
            return;
        }
        task.run();
    }
}
