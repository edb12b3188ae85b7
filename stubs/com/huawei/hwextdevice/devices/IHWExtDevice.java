/*
 * Stand-in for com.huawei.hwextdevice.devices.IHWExtDevice of the maker's external-device SDK: an external device.
 */
package com.huawei.hwextdevice.devices;

/**
 * An external device, identified by its type.
 */
public interface IHWExtDevice {
    /**
     * Returns the device type.
     *
     * @return the type
     */
    int getHWExtDeviceType();
}
