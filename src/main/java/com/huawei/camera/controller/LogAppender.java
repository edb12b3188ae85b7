package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message builder ending with a value at debug level.
 */
public final class LogAppender {
    private LogAppender() {
    }

    /**
     * Appends the value to the builder and logs the message.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        // The value is left appended to the caller's builder after the call.
        Log.debug(tag, builder.append(value).toString());
    }
}
