package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message builder ending with a flag at debug level.
 */
public final class BuilderFlagLogUtil {
    private BuilderFlagLogUtil() {
    }

    /**
     * Appends the flag to the builder and logs the message.
     *
     * @param builder message start
     * @param value flag to append
     * @param tag log tag
     */
    public static void appendAndLog(StringBuilder builder, boolean value, String tag) {
        // The caller's builder is changed: it keeps the appended flag after the call.
        Log.debug(tag, builder.append(value).toString());
    }
}
