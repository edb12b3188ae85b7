package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Value helpers: debug logging of a labelled value, and linear mapping between two values.
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    /**
     * Maps a progress onto the span from one value to another: (to - from) * progress + base.
     *
     * @param to value reached at progress 1, measured from {@code from}
     * @param from value that the span starts from
     * @param progress position along the span
     * @param base value at progress 0
     * @return the mapped value
     */
    public static float mapValue(float to, float from, float progress, float base) {
        // The span is measured from "from", but the result starts at base. For example, to 10,
        // from 4, progress 0.5 and base 2 give 6 * 0.5 + 2 = 5. Progress is not clamped, so values
        // outside 0..1 go past the span.
        return (to - from) * progress + base;
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void debugLog(String prefix, Object value, String tag) {
        // This and the other prefix helpers below build the same message; only their names differ.
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void concatAndLog(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logDebug(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logDebugWithValue(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logValue(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logWithValue(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void printLog(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Appends the number to the builder and logs the message at debug level.
     *
     * @param builder message start
     * @param value number to append
     * @param tag log tag
     */
    public static void logWithInt(StringBuilder builder, int value, String tag) {
        // The int is appended as decimal digits to the caller's builder, which keeps them after
        // the call.
        Log.debug(tag, builder.append(value).toString());
    }
}
