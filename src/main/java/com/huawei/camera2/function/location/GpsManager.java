package com.huawei.camera2.function.location;

import app.location.GpsState;

import com.huawei.camera2.function.location.gpsstate.AbstractGpsState;
import com.huawei.camera2.utils.Log;

/**
 * Actions driven by the GpsState machine to start and stop provider updates.
 */
public interface GpsManager {
    void startRequestLocation();

    void stopRequestLocation(boolean isStartPreviewFinished);

    void switchState(GpsState gpsState);

    /**
     * Stops provider updates at once: the form the gpsstate machine calls.
     */
    default void stopRequestLocation() {
        stopRequestLocation(false);
    }

    /**
     * Hands control to a state of the gpsstate machine; a manager that runs that machine keeps it.
     *
     * @param gpsState the new state
     */
    default void switchState(AbstractGpsState gpsState) {
        Log.warn("GpsManager", getClass().getSimpleName() + " does not run the gpsstate machine, ignore " + gpsState);
    }
}
