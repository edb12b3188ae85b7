package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message ending with a flag at debug level.
 */
public final class BooleanLogHelper {
    private BooleanLogHelper() {
    }

    /**
     * Appends the flag to the builder and logs the message.
     *
     * @param builder message start
     * @param value flag to append
     * @param tag log tag
     */
    public static void log(StringBuilder builder, boolean value, String tag) {
        // The flag is appended to the caller's builder itself, so the builder keeps the text after
        // the call.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the prefix followed by the flag.
     *
     * @param prefix message start
     * @param value flag to append
     * @param tag log tag
     */
    public static void log(String prefix, boolean value, String tag) {
        // The flag is written as "true" or "false".
        Log.debug(tag, prefix + value);
    }
}
