package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Static helper outlined from several call sites: it appends an int value to a message builder and
 * logs the result under the caller's tag.
 */
public final class IntLogUtil {
    private IntLogUtil() {
    }

    /**
     * Appends the value to the builder and logs the message at debug level under the given tag.
     *
     * @param builder message built so far
     * @param value value to append
     * @param tag the caller's log tag
     */
    public static void log(StringBuilder builder, int value, String tag) {
        // The value stays in the caller's builder afterwards, so a builder reused across calls
        // keeps growing.
        Log.debug(tag, builder.append(value).toString());
    }
}
