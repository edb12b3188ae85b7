package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Debug-level logging of a message and a value.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /**
     * Logs the prefix followed by the value.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void concatenate(String prefix, Object value, String tag) {
        // A null prefix or value is written as "null" by string concatenation.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void debugLog(String prefix, Object value, String tag) {
        // This gives the same message as concatenate; the two differ only by name.
        Log.debug(tag, prefix + value);
    }
}
