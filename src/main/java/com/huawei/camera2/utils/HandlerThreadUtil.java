package com.huawei.camera2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.CameraEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared threads: the main thread's handler, the mode switch thread, the background threads of the
 * looper getters and the shared executors.
 */
public final class HandlerThreadUtil {
    private static final String TAG = "HandlerThreadUtil";

    /**
     * One background thread that runs the posted work in order.
     */
    public static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "CameraSingleThread"));

    /**
     * One background thread for work that takes long, kept apart from {@link #SINGLE_THREAD_EXECUTOR}.
     */
    public static final ExecutorService SINGLE_THREAD_TIME_CONSUMING_EXECUTOR = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "CameraTimeConsumingThread"));

    /**
     * A pool of as many threads as the device has cores.
     */
    public static final ExecutorService CORE_SIZE_EXECUTOR = Executors.newFixedThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors()));

    /**
     * A pool that makes threads as needed and reuses idle ones.
     */
    public static final Executor CACHED_THREAD_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper at class load, so it may be used from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static final Object LOCK = new Object();

    /**
     * Guarded by its own monitor, not LOCK; filled on the main thread and drained by
     * runPostedTask.
     */
    private static final List<Runnable> POSTED_TASKS = new ArrayList<>();

    private static HandlerThread handlerThread;

    private static HandlerThread modeSwitchThread;

    private static Handler modeSwitchHandler;

    private static HandlerThread zoomThread;

    private static HandlerThread mireNoThread;

    private static HandlerThread qrThread;

    private HandlerThreadUtil() {
    }

    /**
     * Only called under LOCK, so each field gets one thread; the threads started here are never
     * quit by this class.
     */
    private static HandlerThread startThread(HandlerThread thread, String name) {
        if (thread != null) {
            return thread;
        }
        HandlerThread newThread = new HandlerThread(name);
        newThread.start();
        return newThread;
    }

    /**
     * Returns the looper of the shared background thread.
     *
     * @return the looper
     */
    public static Looper getLooper() {
        synchronized (LOCK) {
            handlerThread = startThread(handlerThread, "HandlerThreadUtil");
            // HandlerThread.getLooper blocks until the new thread has prepared its looper, and
            // LOCK stays held meanwhile.
            return handlerThread.getLooper();
        }
    }

    /**
     * Returns the looper of the mode switch thread.
     *
     * @return the looper
     */
    public static Looper getModeSwitchLooper() {
        return getModeSwitchHandler().getLooper();
    }

    private static Handler getModeSwitchHandler() {
        synchronized (LOCK) {
            // The handler is made once and kept; the thread and the handler are set together under
            // LOCK.
            if (modeSwitchHandler == null) {
                modeSwitchThread = startThread(modeSwitchThread, "ModeSwitchThread");
                modeSwitchHandler = new Handler(modeSwitchThread.getLooper());
            }
            return modeSwitchHandler;
        }
    }

    /**
     * Returns the looper of the zoom thread.
     *
     * @return the looper
     */
    public static Looper getZoomLooper() {
        synchronized (LOCK) {
            zoomThread = startThread(zoomThread, "ZoomThread");
            return zoomThread.getLooper();
        }
    }

    /**
     * Returns the looper of the voice control thread.
     *
     * @return the looper
     */
    public static Looper getMireNoLooper() {
        synchronized (LOCK) {
            mireNoThread = startThread(mireNoThread, "MireNoThread");
            return mireNoThread.getLooper();
        }
    }

    /**
     * Returns the looper of the QR code thread.
     *
     * @return the looper
     */
    public static Looper getQRLooper() {
        synchronized (LOCK) {
            qrThread = startThread(qrThread, "QRThread");
            return qrThread.getLooper();
        }
    }

    /**
     * Returns the handler of the camera device's thread, of the camera service of the context's environment.
     *
     * @param context the activity's context
     * @return the handler, or null when the context has no camera service
     */
    public static Handler getDeviceThreadHandler(Context context) {
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment == null) {
            return null;
        }
        CameraService cameraService = environment.get(CameraService.class);
        return cameraService == null ? null : cameraService.getDeviceThreadHandler();
    }

    /**
     * Runs the work on the main thread: at once when called there, else posted.
     *
     * @param runnable the work
     */
    public static void runOnMainThread(Runnable runnable) {
        runOnMainThread(false, runnable);
    }

    /**
     * Runs the work on the main thread.
     *
     * @param isAlwaysPost true to post even when called on the main thread
     * @param runnable the work
     */
    public static void runOnMainThread(boolean isAlwaysPost, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Run inline on the main thread: it finishes, and any exception reaches the caller, before
        // this returns.
        if (!isAlwaysPost && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * Runs the work on the main thread after a delay.
     *
     * @param isAlwaysPost true to post even when called on the main thread (a delayed work is always posted)
     * @param runnable the work
     * @param delayMillis the delay in milliseconds
     */
    public static void runOnMainThread(boolean isAlwaysPost, Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // A zero or negative delay takes the undelayed path and may run inline.
        if (delayMillis <= 0) {
            runOnMainThread(isAlwaysPost, runnable);
        } else {
            MAIN_HANDLER.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Posts the work at the head of the main thread's queue.
     *
     * @param runnable the work
     */
    public static void runOnMainThreadAtHead(Runnable runnable) {
        if (runnable != null) {
            // Goes ahead of everything pending on the main queue, so it can overtake earlier
            // posts.
            MAIN_HANDLER.postAtFrontOfQueue(runnable);
        }
    }

    /**
     * Removes the pending posts of the work from the main thread's queue.
     *
     * @param runnable the work
     */
    public static void removeCallbacksOnMainHandler(Runnable runnable) {
        if (runnable != null) {
            MAIN_HANDLER.removeCallbacks(runnable);
        }
    }

    /**
     * Runs the work on the mode switch thread: at once when called there, else posted.
     *
     * @param runnable the work
     */
    public static void runOnModeSwitchThread(Runnable runnable) {
        runOnModeSwitchThread(runnable, true);
    }

    /**
     * Runs the work on the mode switch thread.
     *
     * @param runnable the work
     * @param isRunImmediately true to run at once when called on the mode switch thread, false to always post
     */
    public static void runOnModeSwitchThread(Runnable runnable, boolean isRunImmediately) {
        if (runnable == null) {
            return;
        }
        Handler handler = getModeSwitchHandler();
        if (isRunImmediately && Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Removes all pending work of the mode switch thread, the queued tasks too.
     */
    public static void removeCallbacksOnModeSwitchHandler() {
        // Queued tasks not yet drained are lost here; runPostedTask then finds an empty list and
        // returns.
        synchronized (POSTED_TASKS) {
            POSTED_TASKS.clear();
        }
        getModeSwitchHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Hands work from the main thread to the mode switch thread: the work is queued and run there in order.
     *
     * @param runnable the work
     */
    public static void switchFromMainToModeSwitchThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Off the main thread the work runs inline on the calling thread, which need not be the
        // mode switch thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // Queued under the same monitor that runPostedTask and removeCallbacksOnModeSwitchHandler
        // take.
        synchronized (POSTED_TASKS) {
            POSTED_TASKS.add(runnable);
        }
        getModeSwitchHandler().post(new TaskRunnable(0));
    }

    /**
     * Runs the work queued by {@link #switchFromMainToModeSwitchThread(Runnable)}.
     */
    public static void runPostedTask() {
        List<Runnable> tasks;
        synchronized (POSTED_TASKS) {
            if (POSTED_TASKS.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, then run outside it, so a task may queue more
            // work without blocking; that work waits for a later drain.
            tasks = new ArrayList<>(POSTED_TASKS);
            POSTED_TASKS.clear();
        }
        for (Runnable task : tasks) {
            try {
                // Only RuntimeException is caught; an Error ends the loop and the rest of the copy
                // is lost, since the list was already cleared.
                task.run();
            } catch (RuntimeException e) {
                Log.error(TAG, "posted task failed: " + e.getMessage());
            }
        }
    }

    /**
     * Posts the work to the handler as its only pending work: what the handler still had pending is dropped, so
     * the newest work replaces older work.
     *
     * @param handler the handler
     * @param runnable the work
     */
    public static void runOnHandlerUnique(Handler handler, Runnable runnable) {
        if (handler == null || runnable == null) {
            return;
        }
        // Drops every pending callback and message on this handler, other callers' work included.
        handler.removeCallbacksAndMessages(null);
        handler.post(runnable);
    }

    /**
     * Runs the work on the handler's thread once: a pending post of the same work is removed first.
     *
     * @param handler the handler
     * @param runnable the work
     * @param isRunImmediately true to run at once when called on the handler's thread
     */
    public static void runOnHandlerUnique(Handler handler, Runnable runnable, boolean isRunImmediately) {
        if (handler == null || runnable == null) {
            return;
        }
        // Only pending posts of this same runnable are removed; other work stays queued.
        handler.removeCallbacks(runnable);
        if (isRunImmediately && Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
