/*
 * State in which location requests are stopped for a configured sleep time. Construction stops
 * requests, passing the delay flag on, and schedules a one-shot wake-up. When the wake-up fires it
 * switches back to a request state marked as sleeping. A request change or stop cancels that timer
 * first, so the pending wake-up is dropped.
 */
package app.location;

import androidx.annotation.NonNull;

import com.huawei.camera2.function.location.GpsManager;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class SleepState extends GpsState {
    /**
     * Read once when the class loads and used as the Timer delay in milliseconds.
     */
    private static final int SLEEP_DELAY = CustomConfigurationUtilHelper.getGpsSleepTime();
    private TimerTask sleepTask = new TimerTask() {
        @Override
        public void run() {
            // Cancelling before switching discards this state's timer so it holds no thread once
            // the new state takes over.
            SleepState.this.cancelTimer();
            SleepState.this.gpsManager.switchState(new RequestState(SleepState.this.gpsManager, true));
        }
    };

    public SleepState(@NonNull GpsManager gpsManager, boolean isDelay) {
        super(gpsManager);
        Log.info("SleepState", "switch sleep state ,isDelay = " + isDelay);
        gpsManager.stopRequestLocation(isDelay);
        if (this.timer == null) {
            this.timer = new Timer();
        }
        this.timer.schedule(this.sleepTask, SLEEP_DELAY);
    }

    @Override
    public void onRequestChanged(boolean isSleeping) {
        cancelTimer();
        this.gpsManager.switchState(new RequestState(this.gpsManager, isSleeping));
    }

    @Override
    public void onStop() {
        cancelTimer();
        this.gpsManager.switchState(new StopState(this.gpsManager));
        Log.info("SleepState", "sleep state stop");
        if (this.gpsManager != null) {
            this.gpsManager.stopRequestLocation(false);
        }
    }

    /**
     * Synchronized because both the timer thread, through sleepTask, and callers reach it, and the
     * null check keeps the cancel to one run.
     */
    public synchronized void cancelTimer() {
        if (this.timer != null) {
            this.sleepTask.cancel();
            this.timer.cancel();
            this.timer = null;
        }
    }
}
