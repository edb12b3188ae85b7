/*
 * Idle state: constructing it stops location requests when a manager is present, and only request
 * leaves it, starting a new RequestState with the given flag.
 */
package com.huawei.camera2.function.location.gpsstate;

import com.huawei.camera2.function.location.GpsManager;

/**
 * State stop gps.
 */
public class StopState extends AbstractGpsState {
    public StopState(GpsManager gpsManager) {
        super(gpsManager);
        if (this.gpsManager != null) {
            this.gpsManager.stopRequestLocation();
        }
    }

    /**
     * request gps.
     */
    @Override
    public void request(boolean isFirstRequest) {
        gpsManager.switchState(new RequestState(gpsManager, isFirstRequest));
    }
}
