package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message builder ending with a value at debug level.
 */
public final class BuilderLogger {
    private BuilderLogger() {
    }

    /**
     * Appends the value to the builder and logs the message.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void log(StringBuilder builder, Object value, String tag) {
        // The caller's builder keeps the appended value; a null value is written as "null".
        Log.debug(tag, builder.append(value).toString());
    }
}
