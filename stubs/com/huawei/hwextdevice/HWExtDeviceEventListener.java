/*
 * Stand-in for com.huawei.hwextdevice.HWExtDeviceEventListener of the maker's external-device SDK: told the data of a
 * device.
 */
package com.huawei.hwextdevice;

/**
 * Told when a device reports data.
 */
public interface HWExtDeviceEventListener {
    /**
     * Called with new device data.
     *
     * @param event the event
     */
    void onDeviceDataChanged(HWExtDeviceEvent event);
}
