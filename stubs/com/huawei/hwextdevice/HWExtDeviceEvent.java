/*
 * Stand-in for com.huawei.hwextdevice.HWExtDeviceEvent of the maker's external-device SDK (motors, motion sensors):
 * a data event of a device.
 */
package com.huawei.hwextdevice;

/**
 * A data event of an external device: its values.
 */
public class HWExtDeviceEvent {
    private final float[] deviceValues;

    /**
     * Creates an event.
     *
     * @param deviceValues the values
     */
    public HWExtDeviceEvent(float[] deviceValues) {
        this.deviceValues = deviceValues == null ? null : deviceValues.clone();
    }

    /**
     * Returns the values.
     *
     * @return the values, or null
     */
    public float[] getDeviceValues() {
        return deviceValues == null ? null : deviceValues.clone();
    }
}
