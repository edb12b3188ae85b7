package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Logs a message made of two labelled values at debug level.
 */
public final class ExposureStateLogger {
    private ExposureStateLogger() {
    }

    /**
     * Logs both labels, each followed by its value.
     *
     * @param firstLabel first label
     * @param firstValue first value
     * @param secondLabel second label
     * @param secondValue second value
     * @param tag log tag
     */
    public static void log(String firstLabel, Object firstValue, String secondLabel, Object secondValue, String tag) {
        // Labels and values are joined with no separators, so each label must carry its own
        // spacing. A null value prints as "null".
        Log.debug(tag, firstLabel + firstValue + secondLabel + secondValue);
    }
}
