/*
 * Pause state: constructing it stops location requests and, after the configured sleep delay,
 * switches back to a RequestState with isSleeping true. That new state sleeps again after its
 * timeout, so the request and sleep cycle repeats until stop is called. An explicit request leaves
 * early with the caller's flag.
 */
package com.huawei.camera2.function.location.gpsstate;

import androidx.annotation.NonNull;

import com.huawei.camera2.function.location.GpsManager;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SleepState.
 */
public class SleepState extends AbstractGpsState {
    /**
     * Read once when the class is loaded, so a later change to the configuration does not affect
     * this value.
     */
    private static final int SLEEP_TIME = CustomConfigurationUtilHelper.getGpsSleepTime();
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            stopTimer();
            gpsManager.switchState(new RequestState(gpsManager, true));
        }
    };

    public SleepState(@NonNull GpsManager gpsManager) {
        super(gpsManager);
        this.gpsManager.stopRequestLocation();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(timerTask, SLEEP_TIME);
    }

    @Override
    public void request(boolean isSleeping) {
        stopTimer();
        gpsManager.switchState(new RequestState(gpsManager, isSleeping));
    }

    @Override
    public void stop() {
        stopTimer();
        gpsManager.switchState(new StopState(gpsManager));
    }

}
