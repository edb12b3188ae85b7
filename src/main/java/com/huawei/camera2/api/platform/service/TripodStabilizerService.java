package com.huawei.camera2.api.platform.service;

/**
 * TripodStabilizerService.
 */
public interface TripodStabilizerService {

    /**
     * TripodStabilizer StatusChanged Callback.
     */
    abstract class TripodStabilizerStatusChangedCallback {
        /**
         * Called when TripodStabilizer status Changed.
         * param: Tripod Stabilizer status.
         */
        public abstract void onTripodStabilizerStatusChanged(int status);
    }

    /**
     * add tripod stabilizer status changed callback.
     * @param callback The tripod stabilizer status changed callback.
     */
    void addTripodStabilizerStatusChangedCallback(TripodStabilizerStatusChangedCallback callback);

    /**
     * remove tripod stabilizer status changed callback.
     * @param callback The tripod stabilizer status changed callback.
     */
    void removeTripodStabilizerStatusChangedCallback(TripodStabilizerStatusChangedCallback callback);
}
