package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message ending with a flag at debug level.
 */
public final class FlagLogUtil {
    private FlagLogUtil() {
    }

    /**
     * Logs the prefix followed by the flag.
     *
     * @param prefix message start
     * @param value flag to append
     * @param tag log tag
     */
    public static void logFlag(String prefix, boolean value, String tag) {
        // The flag prints as true or false right after the prefix, with no space added.
        Log.debug(tag, prefix + value);
    }
}
