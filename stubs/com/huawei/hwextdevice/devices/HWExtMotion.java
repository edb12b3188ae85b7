/*
 * Stand-in for com.huawei.hwextdevice.devices.HWExtMotion of the maker's external-device SDK: a motion device (such
 * as a camera motor) of a given motion type.
 */
package com.huawei.hwextdevice.devices;

/**
 * A motion device of a given motion type.
 */
public class HWExtMotion implements IHWExtDevice {
    private final int motionType;

    /**
     * Creates the device.
     *
     * @param motionType the motion type
     */
    public HWExtMotion(int motionType) {
        this.motionType = motionType;
    }

    @Override
    public int getHWExtDeviceType() {
        return motionType;
    }
}
