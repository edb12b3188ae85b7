/*
 * Stand-in for com.huawei.msdp.devicestatus.HwMSDPDeviceStatus of the maker's device-status (MSDP) SDK: the client of
 * the service that recognises the device's posture (lying flat, screen up or down…).
 */
package com.huawei.msdp.devicestatus;

import android.content.Context;
import android.util.Log;

/**
 * Client of the device-status service. This platform has no such service: connecting fails, so no status is ever
 * enabled or reported.
 */
public class HwMSDPDeviceStatus {
    private static final String TAG = "HwMSDPDeviceStatus";

    /**
     * Creates the client.
     *
     * @param context the context
     */
    public HwMSDPDeviceStatus(Context context) {
    }

    /**
     * Connects to the service.
     *
     * @param callback told the statuses
     * @param connection told about the connection
     * @return false: no device-status service on this platform
     */
    public boolean connectService(HwMSDPDeviceStatusChangedCallBack callback,
            HwMSDPDeviceStatusServiceConnection connection) {
        Log.i(TAG, "no device-status service on this platform");
        return false;
    }

    /**
     * Disconnects from the service.
     *
     * @return false: never connected
     */
    public boolean disconnectService() {
        return false;
    }

    /**
     * Enables the reports of a status.
     *
     * @param status the status
     * @param eventType the event type (1 entered, 2 left)
     * @param reportLatency the report latency in nanoseconds
     * @return false: not connected
     */
    public boolean enableDeviceStatusEvent(String status, int eventType, long reportLatency) {
        return false;
    }

    /**
     * Disables the reports of a status.
     *
     * @param status the status
     * @param eventType the event type
     * @return false: not connected
     */
    public boolean disableDeviceStatusEvent(String status, int eventType) {
        return false;
    }
}
