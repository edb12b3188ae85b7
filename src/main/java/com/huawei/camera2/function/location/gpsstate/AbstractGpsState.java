/*
 * Base of a state machine for location requests: each state holds the shared GpsManager and an
 * optional Timer. The default request, sleep and stop only log the call, so a subclass overrides
 * just the transitions it accepts and ignores the rest.
 */
package com.huawei.camera2.function.location.gpsstate;

import com.huawei.camera2.function.location.GpsManager;
import com.huawei.camera2.utils.Log;

import java.util.Timer;

/**
 * Base class of the gps states.
 */
public abstract class AbstractGpsState {
    private static final String TAG = "OSGI_NCAM_GpsState";

    protected GpsManager gpsManager;
    protected Timer mTimer = null;

    public AbstractGpsState(GpsManager gpsManager) {
        this.gpsManager = gpsManager;
    }

    /**
     * request gps.
     */
    public void request(boolean isFirstRequest) {
        Log.debug(TAG, getClass().getSimpleName() + ": RequestState ");
    }

    /**
     * sleep gps.
     */
    public void sleep() {
        Log.debug(TAG, getClass().getSimpleName() + ": SleepState ");
    }

    /**
     * stop gps.
     */
    public void stop() {
        Log.debug(TAG, getClass().getSimpleName() + ": StopState ");
    }

    /**
     * Cancels and clears the timer so that a pending task cannot fire once this state has been
     * left.
     */
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
