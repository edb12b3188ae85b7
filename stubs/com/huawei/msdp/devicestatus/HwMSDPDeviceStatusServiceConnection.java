/*
 * Stand-in for com.huawei.msdp.devicestatus.HwMSDPDeviceStatusServiceConnection of the maker's device-status (MSDP)
 * SDK: told when the status service connects or disconnects.
 */
package com.huawei.msdp.devicestatus;

/**
 * Told about the connection to the device-status service.
 */
public interface HwMSDPDeviceStatusServiceConnection {
    /**
     * Called when the service is connected.
     */
    void onServiceConnected();

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}
