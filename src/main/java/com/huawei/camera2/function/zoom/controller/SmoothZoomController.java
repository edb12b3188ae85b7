/*
 * Applies zoom gradually by handing queued target values, one per tick, to an apply callback on
 * the zoom looper. Producers fill zoomQueue through setZoomValues, addZoomValue or the producer
 * runnable, which slide zoom runs every tick and click zoom runs once at start. A SlideZoomTask or
 * ClickZoomTask polls one value into currentValue, holds it back while the capture request queue
 * is full, runs endTask and reposts itself after delayTime minus its lateness. Pause and
 * mode-switch start cancel everything, and stopping clears the queue, releases the pro zoom lock
 * and notifies listeners.
 */
package com.huawei.camera2.function.zoom.controller;

import app.callback.ViewActionRunnable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.function.pro.ProFunctionExtension;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public final class SmoothZoomController {
    private static final int ZERO = 0;
    private static final String TAG = "SmoothZoomController";
    private static final int CAPTURE_QUEUE_MAX_SIZE = 3;
    private static final int RETRY_COUNT = 2;
    private static final long SLEEP_TIME = 100L;
    /**
     * Tick interval in milliseconds, shared by every instance; the default 33.333 gives about 30
     * ticks per second.
     */
    private static double delayTime = 33.333D;

    private LinkedBlockingDeque<Float> zoomQueue;
    private Looper looper;
    private Handler handler;
    private Runnable producerTask;
    private Runnable endTask;
    private SlideZoomTask slideZoomTask;
    private ClickZoomTask clickZoomTask;
    /**
     * -1 means nothing requested yet; a currentValue equal to this value is never held back by the
     * full-queue check.
     */
    private float lastRequestedValue;
    /**
     * Value polled at the latest tick, null once the queue was found empty; readers see changes
     * through pollChangedValue.
     */
    private Float currentValue;
    private Float lastValue;
    private ZoomStopListener zoomStopListener;
    private ClickZoomStopListener clickZoomStopListener;
    /**
     * Counts slideZoomTo rechecks; reset only when slideZoomTo stops the slide.
     */
    private int retryCount;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            Log begin = Log.begin(TAG, "SmoothZoomController.onPause");
            cancelZoom();
            begin.end();
        }
    };
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String modeName, @Nullable String section, @NonNull String nextModeName, @Nullable String nextSection) {
            cancelZoom();
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    /**
     * Registers the pause and mode-switch-begin callbacks only when the environment provides those
     * services; without them zoom still works but those events do not cancel it.
     */
    public SmoothZoomController(Context context) {
        this.zoomQueue = new LinkedBlockingDeque<>();
        this.lastValue = 0.0f;
        this.currentValue = 0.0f;
        this.lastRequestedValue = -1.0f;
        this.retryCount = ZERO;
        PlatformService platformService = null;
        ActivityLifeCycleService lifeCycleService = null;
        ModeSwitchService modeSwitchService = null;
        CameraEnvironment environment = ActivityUtil.getCameraEnvironment(context);
        if (environment != null) {
            platformService = environment.get(PlatformService.class);
        }
        if (platformService != null) {
            lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            modeSwitchService = platformService.getService(ModeSwitchService.class);
        }
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(this.lifeCycleCallback);
        }
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
        }
    }

    public static void setDelayTime(Long updateDelayTime) {
        // The input is divided by one million, turning nanoseconds into milliseconds; for example
        // 16666666 gives 16.666666 ms between ticks.
        SmoothZoomController.delayTime = updateDelayTime / 1000000.0D;
        Log.info(TAG, "update delayTime " + delayTime);
    }

    public float pollChangedValue() {
        // Reports each new currentValue once: with lastValue 1.0 and currentValue 1.5 it returns
        // 1.5, and a second call returns -1 until the value changes.
        if (this.currentValue != null && Float.compare(this.lastValue, this.currentValue) != ZERO) {
            this.lastValue = this.currentValue;
            return this.lastValue;
        }
        return -1.0f;
    }

    public boolean isClickZooming() {
        return this.clickZoomTask != null && this.clickZoomTask.running;
    }

    public boolean isSlideZooming() {
        return this.slideZoomTask != null && this.slideZoomTask.running;
    }

    public void setZoomValues(List<Float> zoomValues) {
        Log.debug(TAG, "Produce zoom array: " + zoomValues);
        try {
            // Replaces rather than appends, dropping values not yet polled.
            if (!this.zoomQueue.isEmpty()) {
                this.zoomQueue.clear();
            }
            this.zoomQueue.addAll(zoomValues);
        } catch (IllegalStateException wrong) {
            Log.error(TAG, "Produce zoom value, IllegalStateException" + CameraUtil.getExceptionMessage(wrong));
        }
    }

    public void addZoomValue(Float requestedValue, Float lastZoomValue) {
        // Skips only a value equal to the last zoom that is already queued; other repeats are
        // queued again. Example: 2.0 with last 2.0 and queue [1.5, 2.0] is dropped.
        if (Float.compare(requestedValue, lastZoomValue) == 0 && this.zoomQueue.contains(requestedValue)) {
            return;
        }
        Log.debug(TAG, "[Smooth Zoom] Produce zoom value: " + requestedValue + ", lastValue: " + lastZoomValue);
        try {
            this.zoomQueue.add(requestedValue);
        } catch (IllegalStateException wrong) {
            Log.error(TAG, "Produce zoom value, IllegalStateException" + CameraUtil.getExceptionMessage(wrong));
        }
    }

    public void setClickZoomStopListener(ClickZoomStopListener listener) {
        this.clickZoomStopListener = listener;
    }

    public void setLastRequestedValue(float lastRequestedValue) {
        this.lastRequestedValue = lastRequestedValue;
    }

    public void setZoomStopListener(ZoomStopListener zoomStopListener) {
        this.zoomStopListener = zoomStopListener;
    }

    /**
     * The handler must exist and running must be true before the post, or run returns at once.
     * lastTimestamp stays 0, so the first tick's lateness exceeds delayTime and the second tick
     * gets a negative delay, which Handler treats as zero.
     */
    public void startSlideZoom(Runnable producerTask, Runnable endTask) {
        ensureHandler();
        this.producerTask = producerTask;
        this.endTask = endTask;
        this.slideZoomTask = new SlideZoomTask();
        Log.debug(TAG, "[Slide Smooth Zoom] Start.");
        this.slideZoomTask.running = true;
        ProFunctionExtension.setZoomLocked(true);
        this.handler.post(this.slideZoomTask);
    }

    /**
     * Unlike the slide path, the first tick runs synchronously on the calling thread inside
     * start(); later ticks run on the zoom looper handler, which run creates through
     * ensureHandler.
     */
    public void startClickZoom(UiActionRunnable producerTask, ViewActionRunnable endTask) {
        this.producerTask = producerTask;
        this.endTask = endTask;
        this.clickZoomTask = new ClickZoomTask();
        this.clickZoomTask.lastDelay = 0.0D;
        this.clickZoomTask.lastTimestamp = SystemClock.elapsedRealtime();
        Log.debug(TAG, "[Click Smooth Zoom] Start.");
        this.clickZoomTask.start();
    }

    public void cancelZoom() {
        // Removes every pending post, including slideZoomTo rechecks, before stopping the tasks.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        // stop runs even on tasks that already ended, so once a click task exists every cancel
        // calls the click stop listener again.
        if (this.slideZoomTask != null) {
            this.slideZoomTask.stop();
        }
        if (this.clickZoomTask != null) {
            this.clickZoomTask.stop();
        }
    }

    public void stopSlideZoom() {
        if (isSlideZooming()) {
            Log.debug(TAG, "[Slide Smooth Zoom] Stop");
            this.slideZoomTask.stop();
        }
    }

    public void slideZoomTo(float zoomValue) {
        if (isSlideZooming()) {
            // While sliding, if currentValue has not reached the target, recheck up to RETRY_COUNT
            // (2) times 100 ms apart, then stop. Target 3.0 with currentValue stuck at 2.5 stops
            // on the third call, about 200 ms later; a null currentValue stops at once.
            if (this.currentValue != null && Float.compare(this.currentValue, zoomValue) != ZERO
                    && this.retryCount != RETRY_COUNT) {
                this.retryCount++;
                this.handler.postDelayed(() -> slideZoomTo(zoomValue), SLEEP_TIME);
                return;
            }
            Log.debug(TAG, "[Slide Smooth Zoom] Stop");
            this.retryCount = ZERO;
            this.slideZoomTask.stop();
        }
    }

    /**
     * Builds the handler once on the shared zoom looper; every tick and recheck posts there.
     */
    private void ensureHandler() {
        if (this.handler == null) {
            if (this.looper == null) {
                this.looper = HandlerThreadUtil.getZoomLooper();
            }
            this.handler = new Handler(this.looper);
        }
    }

    public interface ZoomStopListener {
        void onZoomStop();
    }

    public interface ClickZoomStopListener {
        void onClickZoomStop();
    }

    public static double getDelayTime() {
        return delayTime;
    }

    /**
     * Shared tick state and value dispatch; the base run does nothing, and each subclass supplies
     * its own loop.
     */
    public class ZoomTask implements Runnable {
        protected long lastTimestamp;
        /**
         * Milliseconds by which the previous tick ran later than delayTime, used to shorten the
         * next delay.
         */
        protected double lastDelay;
        /**
         * Set while the capture request queue was full, so the next free tick blends the held
         * value in.
         */
        protected boolean queueFull;
        protected boolean running;
        /**
         * For click zoom, false only until the first dispatch, which sets it; later click ticks
         * then check the capture queue.
         */
        protected boolean stopRequested;
        /**
         * Running average that absorbs values polled while the capture queue is full.
         */
        private float smoothedValue;

        public ZoomTask() {
            this.queueFull = false;
            this.running = false;
            this.stopRequested = false;
        }

        /**
         * With 3 or more queued capture requests and currentValue not the last requested value,
         * the polled value is not applied but averaged into smoothedValue; the next free tick
         * applies the mean of smoothedValue and its own value. Example: smoothed 2.0 and held 2.4
         * give 2.2, then a free tick with 2.6 applies 2.4.
         */
        protected void dispatchValue(boolean checkCaptureQueue) {
            int size = ZERO;
            if (checkCaptureQueue) {
                Log begin = Log.begin(TAG, "getRequestQueueSize");
                size = CapturePreviewUtil.getRequestQueueSize();
                begin.end();
            } else {
                // Without the queue check size stays 0, so the value is never held; this is how a
                // click zoom's first tick skips the check.
                this.stopRequested = true;
            }
            if (size >= CAPTURE_QUEUE_MAX_SIZE && !MathUtil.floatEqual(SmoothZoomController.this.currentValue, SmoothZoomController.this.lastRequestedValue)) {
                Log.error(TAG, "[Smooth Zoom] Capture queue is full, size : " + size);
                this.queueFull = true;
                this.smoothedValue = (this.smoothedValue + SmoothZoomController.this.currentValue) * 0.5f;
                return;
            }
            if (this.queueFull && !MathUtil.floatEqual(SmoothZoomController.this.currentValue, SmoothZoomController.this.lastRequestedValue)) {
                this.queueFull = false;
                SmoothZoomController.this.currentValue = (this.smoothedValue + SmoothZoomController.this.currentValue) * 0.5f;
            }
            // endTask applies the value; it is skipped once the task has stopped running.
            if (SmoothZoomController.this.endTask != null && this.running) {
                SmoothZoomController.this.endTask.run();
            }
            this.smoothedValue = SmoothZoomController.this.currentValue;
        }

        /**
         * The zoom stop listener fires once and is then cleared, so it must be set again before
         * each zoom that needs it.
         */
        public void stop() {
            this.running = false;
            ProFunctionExtension.setZoomLocked(false);
            SmoothZoomController.this.zoomQueue.clear();
            if (SmoothZoomController.this.zoomStopListener != null) {
                SmoothZoomController.this.zoomStopListener.onZoomStop();
                SmoothZoomController.this.zoomStopListener = null;
            }
        }

        @Override
        public void run() {
        }
    }

    public final class ClickZoomTask extends ZoomTask {
        public ClickZoomTask() {
            super();
        }

        @Override
        public void stop() {
            // Also clears the click flags and then notifies the click stop listener, which, unlike
            // the base listener, stays registered.
            super.stop();
            this.stopRequested = false;
            this.queueFull = false;
            if (SmoothZoomController.this.clickZoomStopListener != null) {
                SmoothZoomController.this.clickZoomStopListener.onClickZoomStop();
            }
            Log.debug(TAG, "[Click Smooth Zoom] Zoom task end.");
        }

        public void start() {
            this.running = true;
            ProFunctionExtension.setZoomLocked(true);
            Log.debug(TAG, "[Click Smooth Zoom] Zoom task start.");
            Log begin = Log.begin(TAG, "producer");
            // For click zoom the producer runs only here, before the first tick, so it must queue
            // the whole sequence.
            if (SmoothZoomController.this.producerTask != null) {
                SmoothZoomController.this.producerTask.run();
            }
            begin.end();
            run();
        }

        @Override
        public void run() {
            if (!this.running) {
                return;
            }
            // An empty queue ends click zoom through stop(), firing both stop listeners.
            SmoothZoomController.this.currentValue = SmoothZoomController.this.zoomQueue.poll();
            if (SmoothZoomController.this.currentValue == null) {
                Log.debug(TAG, "[Click Smooth Zoom] break for queue is empty.");
                stop();
                return;
            }
            dispatchValue(this.stopRequested);
            // Needed here because startClickZoom never creates the handler.
            SmoothZoomController.this.ensureHandler();
            long now = SystemClock.elapsedRealtime();
            // Drift compensation: with delayTime 33.333, a previous tick at 1000 and now 1040,
            // lateness is 6.667 and the next post waits (long) 26.666 = 26 ms.
            this.lastDelay = Math.max(0.0D, now - this.lastTimestamp - delayTime);
            this.lastTimestamp = now;
            handler.postDelayed(this, (long) (delayTime - this.lastDelay));
        }
    }

    public final class SlideZoomTask extends ZoomTask {
        public SlideZoomTask() {
            super();
        }

        @Override
        public void stop() {
            super.stop();
            this.queueFull = false;
        }

        @Override
        public void run() {
            if (!this.running) {
                return;
            }
            Log.debug(TAG, "[Slide Smooth Zoom] Zoom task start. delayTime, " + delayTime);
            // Slide zoom runs the producer every tick, so values can keep arriving while the
            // gesture lasts.
            if (SmoothZoomController.this.producerTask != null) {
                Log begin = Log.begin(TAG, "producer");
                SmoothZoomController.this.producerTask.run();
                begin.end();
            }
            SmoothZoomController.this.currentValue = SmoothZoomController.this.zoomQueue.poll();
            // An empty queue ends the loop without stop(): nothing is reposted but running stays
            // true, so isSlideZooming keeps reporting true until a stop or a new start.
            if (SmoothZoomController.this.currentValue == null) {
                return;
            }
            // Slide ticks always check the capture queue.
            dispatchValue(true);
            long now = SystemClock.elapsedRealtime();
            this.lastDelay = Math.max(0.0D, now - this.lastTimestamp - delayTime);
            this.lastTimestamp = now;
            Log begin2 = Log.begin(TAG, "slide post delay:" + ((long) (delayTime - this.lastDelay)));
            SmoothZoomController.this.handler.postDelayed(this, (long) (delayTime - this.lastDelay));
            begin2.end();
            Log.debug(TAG, "[Slide Smooth Zoom] Zoom task end.");
        }
    }
}
