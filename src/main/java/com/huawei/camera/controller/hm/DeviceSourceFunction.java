package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.Log;
import com.huawei.dmsdpsdk.DMSDPDevice;

import java.util.function.Function;

/**
 * Reads an id from a distributed device, selected by kind: 1 gives the device's id (the id of the device the manager is connected to).
 */
final class DeviceSourceFunction implements Function<DMSDPDevice, String> {
    private static final String TAG = "DeviceSourceFunction";

    private final int kind;

    /**
     * Creates the function.
     *
     * @param kind the value to read
     */
    DeviceSourceFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(DMSDPDevice device) {
        switch (kind) {
            // Kind 1, not 0, selects the id here. Kind 0 falls to the default and gives null.
            case 1:
                return device.b();
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                return null;
        }
    }
}
