package com.huawei.camera2.utils;

import android.os.Handler;
import android.os.Looper;

import com.huawei.camera.controller.UiDispatchTask;

/**
 * Runs a task at most once in an interval: a run while the interval is still going is dropped.
 *
 * @param <T> the task's parameter
 */
public class ThrottleTask<T> {
    private static final String TAG = "ThrottleTask";

    private static final int CLEAR_SHOULD_WAIT_TASK = 24;

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final RunnableParams<T> task;

    private final long intervalMillis;

    /**
     * Set before the task runs, so a call made from inside the task is dropped as well.
     */
    private volatile boolean shouldWait = false;

    /**
     * A task that takes a parameter.
     *
     * @param <T> the parameter
     */
    public interface RunnableParams<T> {
        /**
         * Runs the task.
         *
         * @param param the parameter
         */
        void run(T param);
    }

    /**
     * Creates the throttle of a task.
     *
     * @param task the task
     * @param intervalMillis the interval in milliseconds
     */
    public ThrottleTask(RunnableParams<T> task, long intervalMillis) {
        this.task = task;
        this.intervalMillis = intervalMillis;
    }

    /**
     * Runs the task unless it ran within the interval.
     *
     * @param param the task's parameter
     */
    public void run(T param) {
        // A null task never runs and never starts an interval.
        if (shouldWait || task == null) {
            return;
        }
        shouldWait = true;
        task.run(param);
        // Posted to the main looper, so whatever the posted task does at the end of the interval
        // runs on the main thread, even when run was called elsewhere.
        HANDLER.postDelayed(new UiDispatchTask(this, CLEAR_SHOULD_WAIT_TASK), intervalMillis);
    }

    /**
     * Ends the interval of a throttle: its task runs again at the next call.
     *
     * @param throttleTask the throttle
     */
    public static void clearShouldWait(ThrottleTask<?> throttleTask) {
        if (throttleTask != null) {
            // A null throttle is ignored.
            throttleTask.shouldWait = false;
        }
    }
}
