/*
 * Active-request state: constructing it starts location requests and schedules a one-shot task
 * five seconds later. When that task runs, it moves to SleepState if isSleeping is set, or to
 * StopState otherwise. Calling request again only updates that flag, which changes where the
 * timeout leads without restarting the timer.
 */
package com.huawei.camera2.function.location.gpsstate;

import androidx.annotation.NonNull;

import com.huawei.camera2.function.location.GpsManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * State that requests gps, RequestState.
 */
public class RequestState extends AbstractGpsState {
    private static final int REQUEST_TIME = 5 * 1000;
    private boolean isSleeping;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (isSleeping) {
                sleep();
            } else {
                stop();
            }

        }
    };

    public RequestState(@NonNull GpsManager gpsManager, boolean isSleeping) {
        super(gpsManager);
        this.isSleeping = isSleeping;
        this.gpsManager.startRequestLocation();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(timerTask, REQUEST_TIME);
    }

    @Override
    public void request(boolean isSleeping) {
        this.isSleeping = isSleeping;
    }

    @Override
    public void sleep() {
        // Cancelling first keeps the pending timeout from firing a second transition after this
        // one.
        stopTimer();
        gpsManager.switchState(new SleepState(gpsManager));
    }

    @Override
    public void stop() {
        stopTimer();
        gpsManager.switchState(new StopState(gpsManager));
    }
}
