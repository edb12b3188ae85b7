package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Static helper outlined from several call sites: it joins a message prefix with a value and logs
 * the result under the caller's tag.
 */
public final class ValueLogUtil {
    private ValueLogUtil() {
    }

    /**
     * Logs the prefix followed by the value at debug level under the given tag.
     *
     * @param prefix message text before the value
     * @param value value to log, may be null
     * @param tag the caller's log tag
     */
    public static void log(String prefix, String value, String tag) {
        // Unlike the other helpers, this takes only a String value. A null value logs as "null".
        Log.debug(tag, prefix + value);
    }
}
