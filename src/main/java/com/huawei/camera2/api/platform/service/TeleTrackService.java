package com.huawei.camera2.api.platform.service;

/**
 *    for tele tracking.
 */

public interface TeleTrackService {
    /**
     * add tele tracking status changed callback.
     * @param callback The tele tracking status change callback.
     */
    void addTeleTrackStatusChangedCallback(TrackStatusChangedCallback callback);

    /**
     * remove tele tracking status changed callback.
     * @param callback The tele tracking status change callback.
     */
    void removeTeleTrackStatusChangedCallback(TrackStatusChangedCallback callback);

    /**
     * tele tracking result changed callback base class.
     */
    abstract class TrackStatusChangedCallback {

        /**
         * tele tracking result callback.
         * @param trackingStatus the result of tele tracking.
         */
        public abstract void onTrackingStatusChanged(int trackingStatus);
    }
}
