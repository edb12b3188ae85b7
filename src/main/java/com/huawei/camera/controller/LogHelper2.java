package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message made of a prefix and a value at debug level.
 */
public final class LogHelper2 {
    private LogHelper2() {
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void debugLog(String prefix, Object value, String tag) {
        // A null value prints as "null", and no separator goes between the prefix and the value.
        Log.debug(tag, prefix + value);
    }
}
