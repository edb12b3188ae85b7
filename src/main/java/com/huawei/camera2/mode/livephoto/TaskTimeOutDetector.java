package com.huawei.camera2.mode.livephoto;

import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.camera2.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches tasks for a time-out: a task added with addTaskDetect that is not removed with removeTaskDetect
 * within its time reaches the callback's onTimeOut. The timers of all detectors run on one shared thread.
 *
 * @param <T> the task's key
 */
public class TaskTimeOutDetector<T> implements ITaskTimeOutDetector<T> {
    private static final String TAG = "TaskTimeOutDetector";

    /**
     * Time in milliseconds that a task may take when addTaskDetect is given no time.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * Shared by all detectors and never quit in this class; created on first use.
     */
    private static HandlerThread sTimerThread;

    private static Handler sTimerHandler;

    private final ITaskTimeOutDetectorCallback<T> mCallback;
    private final Map<T, Runnable> mTasks = new HashMap<>();

    /**
     * Creates a detector.
     *
     * @param callback told about each task that times out
     */
    public TaskTimeOutDetector(ITaskTimeOutDetectorCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Static synchronized, so concurrent first calls from different detectors create only one
     * thread.
     */
    private static synchronized Handler getTimerHandler() {
        if (sTimerHandler == null) {
            sTimerThread = new HandlerThread(TAG);
            sTimerThread.start();
            sTimerHandler = new Handler(sTimerThread.getLooper());
        }
        return sTimerHandler;
    }

    @Override
    public void addTaskDetect(T task) {
        addTaskDetect(task, DEFAULT_TIMEOUT);
    }

    /**
     * Starts watching a task; a task that is watched already starts again.
     *
     * @param task the task
     * @param timeout time in milliseconds after which the task times out
     */
    public void addTaskDetect(final T task, int timeout) {
        if (task == null) {
            Log.warn(TAG, "addTaskDetect: task is null");
            return;
        }
        // Cancels an earlier timer for an equal key, so re-adding restarts the full timeout.
        removeTaskDetect(task);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (mTasks) {
                    // A removed or replaced timer may already be dequeued; the identity check
                    // makes such a stale timer do nothing.
                    if (mTasks.get(task) != this) {
                        return;
                    }
                    // Removed under the lock before the callback, so a concurrent removeTaskDetect
                    // finds no entry.
                    mTasks.remove(task);
                }
                // The callback runs outside the lock, on the shared timer thread.
                onTimeOut(task);
            }
        };
        synchronized (mTasks) {
            // Registered before posting, so the timer finds its entry even with a timeout of 0.
            mTasks.put(task, timer);
        }
        getTimerHandler().postDelayed(timer, timeout);
        Log.debug(TAG, "addTaskDetect " + task + ", timeout " + timeout);
    }

    @Override
    public void removeTaskDetect(T task) {
        Runnable timer;
        synchronized (mTasks) {
            timer = mTasks.remove(task);
        }
        if (timer != null) {
            getTimerHandler().removeCallbacks(timer);
            Log.debug(TAG, "removeTaskDetect " + task);
        }
    }

    @Override
    public void onTimeOut(T task) {
        Log.warn(TAG, "task time out: " + task);
        if (mCallback != null) {
            mCallback.onTimeOut(task);
        }
    }
}
