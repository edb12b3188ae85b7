package com.huawei.camera2.utils;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera2.commonui.RunnableRouter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides methods to sync the playing of the capture effect.
 *
 */

public class CaptureEffectController {
    private static final String TAG = "CaptureEffectController";

    /** Minimum interval playing capture animation, unit millisecond */
    public static final long MIN_PLAY_CAPTURE_EFFECT_DURATION = 180;

    private static final int LOCK_TIME_OUT = 4_000;
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static final Runnable NO_ACTION = () -> Log.debug(TAG, "no need to play capture effect");

    private boolean isBlocked;
    private long executeTime;
    private Runnable handleRunnable;
    private Runnable updateWhenPlayEffect = new UpdateWhenPlayEffect();

    /**
     * Creates the controller state.
     * @param isBlocked  whether capture animation block the caller now.
     * @param executeTime updated when every time execute callback runnable
     * @param handleRunnable Runnable supply from outside
     */
    private CaptureEffectController(boolean isBlocked, long executeTime, Runnable handleRunnable) {
        this.isBlocked = isBlocked;
        this.executeTime = executeTime;
        this.handleRunnable = handleRunnable;
    }

    /**
     * Holder class so the single instance is created lazily on first use.
     */
    private static class Inner {
        private static final CaptureEffectController INSTANCE = new CaptureEffectController(
                false,
                0,
                NO_ACTION
        );
    }

    /**
     * Resets the controller to the unblocked state.
     * @param controller controller
     */
    public static void resetState(CaptureEffectController controller) {
        // Writes the fields without taking the lock, unlike the other updates.
        controller.isBlocked = false;
        controller.executeTime = SystemClock.elapsedRealtime();
        controller.handleRunnable = NO_ACTION;
    }

    /**
     * Runs the runnable after the controller state was reset under the lock.
     * @param runnable runnable to be execute when lock is free
     */
    public static void runWhenLockFree(Runnable runnable) {
        // Resets the state to unblocked with the current time and runs the caller only if the lock
        // was obtained within the timeout.
        if (updateControllerWithLock(Inner.INSTANCE.updateWhenPlayEffect)) {
            runnable.run();
        }
    }

    /**
     * Handles a request to play the capture effect.
     * @param executeTime executeTime which update when every time execute must execute runnable
     * @param runnable delay play CaptureEffect runnable
     */
    public static void handlePlayRequest(long executeTime, @NonNull Runnable runnable) {
        // The chosen runnable runs outside the lock, so a slow effect never holds up other
        // callers.
        if (updateControllerWithLock(() -> updateWhenExternalRequest(executeTime, runnable))) {
            Inner.INSTANCE.handleRunnable.run();
        }
    }

    private static Runnable initDelayRequestRunnable(long delta, Runnable runnable) {
        return () -> {
            Log.debug(TAG, "delay {} ms to play capture effect", delta);
            // Posts the effect to the main thread after the remaining delay instead of running it
            // on the calling thread.
            HandlerThreadUtil.runOnMainThread(true, new RunnableRouter(runnable, 19), delta);
        };
    }

    private static boolean updateControllerWithLock(@NonNull Runnable runnable) {
        boolean isLocked = false;
        try {
            // Waits at most 4 seconds; on timeout or interrupt the update is skipped and false is
            // returned, so callers do nothing.
            isLocked = LOCK.tryLock(LOCK_TIME_OUT, TimeUnit.MILLISECONDS);
            if (isLocked) {
                runnable.run();
            }
        } catch (InterruptedException e) {
            Log.warn(TAG, "updateController fail to get lock");
        } finally {
            if (isLocked) {
                LOCK.unlock();
            }
        }
        return isLocked;
    }

    private static void updateWhenExternalRequest(long executeTime, @NonNull Runnable runnable) {
        final CaptureEffectController reference = Inner.INSTANCE;
        // While a delayed effect is pending, further requests are dropped rather than queued.
        if (reference.isBlocked) {
            reference.handleRunnable = NO_ACTION;
            return;
        }

        // The next effect may play 180 ms after the last one; with executeTime at 1000, a request
        // at 1100 is pushed back to 1180.
        long interval = reference.executeTime + MIN_PLAY_CAPTURE_EFFECT_DURATION;
        // A request at or after the boundary plays at once and becomes the new reference time.
        if (executeTime >= interval) {
            reference.isBlocked = false;
            reference.executeTime = executeTime;
            reference.handleRunnable = runnable;
            return;
        }

        // Too early: block later requests and schedule this one for the remaining gap, 80 ms in
        // the example above.
        reference.isBlocked = true;
        reference.handleRunnable = initDelayRequestRunnable(interval - executeTime, runnable);
    }

    /**
     * Shared reset step run under the lock: unblocks the controller and restarts the interval from
     * the current time.
     */
    private class UpdateWhenPlayEffect implements Runnable {
        @Override
        public void run() {
            isBlocked = false;
            executeTime = SystemClock.elapsedRealtime();
            handleRunnable = NO_ACTION;
        }
    }
}
