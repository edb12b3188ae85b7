package com.huawei.camera.controller.hm;

import com.huawei.camera2.utils.Log;

import java.util.function.Function;

/**
 * Maps a value read from a distributed-device service to text, selected by kind: 0 takes the service's info,
 * which the SDK gives as a JSON text, as that text.
 */
final class DorvotixDeviceFunction implements Function<Object, String> {
    private static final String TAG = "DorvotixDeviceFunction";

    private final int kind;

    /**
     * Creates the function.
     *
     * @param kind the mapping to apply
     */
    DorvotixDeviceFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object value) {
        switch (kind) {
            case 0:
                // This is a cast with no parsing. A value that is not a String throws
                // ClassCastException, and null passes through as null.
                return (String) value;
            default:
                Log.warn(TAG, "unknown function kind " + kind);
                return null;
        }
    }
}
