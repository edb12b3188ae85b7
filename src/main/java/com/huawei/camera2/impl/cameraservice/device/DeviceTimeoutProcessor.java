package com.huawei.camera2.impl.cameraservice.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Watchdog of the camera device calls: {@link #beforeOpen()} starts the timer of an open call and
 * {@link #afterOpen()} ends it; a call that does not end in time is reported as a device timeout.
 * Calls that may block for long (destroying a session) are bracketed by {@link #pauseTimeout()} and
 * {@link #resumeTimeout()} so that they are not counted.
 */
public class DeviceTimeoutProcessor {
    private static final String TAG = "DeviceTimeoutProcessor";
    /**
     * Budget of one open call; pauses carry over only what is left of it.
     */
    private static final long OPEN_TIMEOUT_MS = 5000L;

    private final Object lock = new Object();
    private final Runnable timeoutTask = this::onTimeout;
    private HandlerThread thread;
    private Handler handler;
    private boolean isWatching;
    private boolean isPaused;
    private long remainingMs;
    private long startTime;

    /**
     * Starts the timer of an open call.
     */
    public void beforeOpen() {
        synchronized (lock) {
            isWatching = true;
            isPaused = false;
            // Each open starts with the full budget, even if an earlier call was left paused.
            remainingMs = OPEN_TIMEOUT_MS;
            schedule();
        }
    }

    /**
     * Ends the timer of an open call.
     */
    public void afterOpen() {
        synchronized (lock) {
            isWatching = false;
            isPaused = false;
            cancel();
        }
    }

    /**
     * Suspends the timer; the time left is kept for {@link #resumeTimeout()}.
     */
    public void pauseTimeout() {
        synchronized (lock) {
            // A second pause would subtract the paused span again, so a repeat pause or a pause
            // outside an open call does nothing.
            if (!isWatching || isPaused) {
                return;
            }
            isPaused = true;
            // Example: a 5000 ms budget paused 1200 ms after scheduling leaves 3800 ms; clamped at
            // 0, so a late pause resumes into an immediate timeout.
            remainingMs = Math.max(0L, remainingMs - (SystemClock.uptimeMillis() - startTime));
            cancel();
        }
    }

    /**
     * Resumes the timer suspended by {@link #pauseTimeout()}.
     */
    public void resumeTimeout() {
        synchronized (lock) {
            if (!isWatching || !isPaused) {
                return;
            }
            isPaused = false;
            // schedule resets startTime, so the next pause subtracts only the time since this
            // resume.
            schedule();
        }
    }

    /**
     * Stops the timer and its thread.
     */
    public void release() {
        synchronized (lock) {
            isWatching = false;
            isPaused = false;
            cancel();
            if (thread != null) {
                thread.quitSafely();
                thread = null;
                handler = null;
            }
        }
    }

    private void schedule() {
        // The thread starts on first use and again after each release, so the processor stays
        // usable after release.
        if (handler == null) {
            thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        startTime = SystemClock.uptimeMillis();
        // Removing first keeps at most one timeout pending.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, remainingMs);
    }

    private void cancel() {
        if (handler != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    private void onTimeout() {
        synchronized (lock) {
            // Checked again under the lock, since a pause or afterOpen can race with a timeout the
            // looper has already dequeued.
            if (!isWatching || isPaused) {
                return;
            }
            // Cleared so one open call is reported at most once.
            isWatching = false;
        }
        Log.error(TAG, "camera device call timed out after " + OPEN_TIMEOUT_MS + " ms");
    }
}
