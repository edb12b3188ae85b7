/*
 * Stand-in for com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangedCallBack of the maker's device-status (MSDP)
 * SDK: told the recognised device statuses.
 */
package com.huawei.msdp.devicestatus;

/**
 * Told when device statuses are recognised.
 */
public interface HwMSDPDeviceStatusChangedCallBack {
    /**
     * Called with a batch of device status events.
     *
     * @param event the batch
     */
    void onDeviceStatusChanged(HwMSDPDeviceStatusChangeEvent event);
}
