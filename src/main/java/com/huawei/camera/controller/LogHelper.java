/*
 * Static helpers that build a log line by appending one value to a prefix and send it through the
 * project Log class at debug or info level. The StringBuilder forms write into the builder passed
 * in, so a caller reusing that builder keeps the value on its end. The String forms build a new
 * string by concatenation, which prints a null value as null.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.utils.Log;

/**
 * Small logging helpers: each appends a value to a message and logs it under a tag.
 */
public final class LogHelper {
    /**
     * The private constructor keeps the class from being instantiated; only the static methods are
     * meant to be called.
     */
    private LogHelper() {
    }

    /**
     * Appends the value to the builder and logs the message at debug level.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        // append(Object) goes through String.valueOf, so a null value is written as null rather
        // than throwing.
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void log(String prefix, Object value, String tag) {
        // If prefix is null, the concatenation starts with null as well.
        Log.debug(tag, prefix + value);
    }

    /**
     * Appends the flag to the builder and logs the message at debug level.
     *
     * @param builder message start
     * @param value flag to append
     * @param tag log tag
     */
    public static void logBoolean(StringBuilder builder, boolean value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Appends the value to the builder and logs the message at debug level.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logDebugWithBuilder(StringBuilder builder, Object value, String tag) {
        Log.debug(tag, builder.append(value).toString());
    }

    /**
     * Appends the value to the builder and logs the message at info level.
     *
     * @param builder message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logInfoWithBuilder(StringBuilder builder, Object value, String tag) {
        // This is the only helper that logs at info level; the rest use debug.
        Log.info(tag, builder.append(value).toString());
    }

    /**
     * Logs the prefix followed by the value at debug level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void debugLog(String prefix, Object value, String tag) {
        Log.debug(tag, prefix + value);
    }
}
