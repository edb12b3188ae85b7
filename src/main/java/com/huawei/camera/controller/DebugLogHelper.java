package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Debug-level logging of a message and a value.
 */
public final class DebugLogHelper {
    private DebugLogHelper() {
    }

    /**
     * Appends the value to the builder and logs the message.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        // The builder is changed: the value stays appended after the call, so reusing the builder
        // repeats it.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the prefix followed by the value.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logConcat(String prefix, Object value, String tag) {
        // String concatenation prints a null value as "null". No separator is added.
        Log.debug(tag, prefix + value);
    }
}
