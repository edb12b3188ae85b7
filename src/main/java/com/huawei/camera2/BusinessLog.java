package com.huawei.camera2;

import shared.helper.common.util.LogHelper;

import android.util.Log;

/**
 * Log Entry
 */
public class BusinessLog {
    /**
     * Appended after the trace message so matching begin and end entries share the same message
     * text and differ only by this suffix.
     */
    private static final String TRACE_LOG_BEGIN = " begin";
    private static final String TRACE_LOG_END = " end";

    /**
     * Constructor
     */
    private BusinessLog() {
    }

    /**
     * trace begin
     * @param tag log tag
     * @param message trace contents
     */
    public static void begin(String tag, String message) {
        // Pairs with end(); call end with the same tag and message so the two trace entries match.
        LogHelper.traceMessage(message, TRACE_LOG_BEGIN, tag);
    }

    /**
     * debug logs
     * @param tag log tag
     * @param message log contents
     * @return integer
     */
    public static int d(String tag, String message) {
        // Returns whatever android.util.Log returns for this call, unchanged.
        return Log.d(tag, message);
    }

    /**
     * error logs
     * @param tag log tag
     * @param message log contents
     * @return integer
     */
    public static int e(String tag, String message) {
        return Log.e(tag, message);
    }

    /**
     * trace end
     * @param tag log tag
     * @param message trace end
     */
    public static void end(String tag, String message) {
        // Must follow a begin() with the same tag and message, or the trace entry has no matching
        // start.
        LogHelper.traceMessage(message, TRACE_LOG_END, tag);
    }

    /**
     * info logs
     * @param tag log tag
     * @param message log contents
     * @return integer
     */
    public static int i(String tag, String message) {
        return Log.i(tag, message);
    }

    /**
     * verbose logs
     * @param tag log tag
     * @param message log contents
     * @return integer
     */
    public static int v(String tag, String message) {
        return Log.v(tag, message);
    }

    /**
     * warn logs
     * @param tag log tag
     * @param message log contents
     * @return integer
     */
    public static int w(String tag, String message) {
        return Log.w(tag, message);
    }
}
