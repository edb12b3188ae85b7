package com.huawei.camera2.api.platform.service;

/**
 * Query the current status of low battery camera or not.
 */
public interface LowBatteryService {
    /**
     * get low battery status.
     * @return low battery or not.
     */
    int getLowBatteryStatus();

    /**
     * add a callback to low battery status changed.
     * @param lowBatteryCallback callback
     */
    void addCallback(LowBatteryCallback lowBatteryCallback);

    /**
     * remove a callback to low battery status changed.
     * @param lowBatteryCallback callback
     */
    void removeCallback(LowBatteryCallback lowBatteryCallback);

    /**
     * Callback used to notify low battery changing.
     */
    public abstract class LowBatteryCallback {
        /**
         * onLowBatteryStateChanged.
         * @param isLowBatteryStatus whether in low battery mode.
         */
        public abstract void onLowBatteryChanged(boolean isLowBatteryStatus);
    }
}
