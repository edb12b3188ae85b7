/*
 * Stand-in for com.huawei.secure.android.common.util.LogsUtil of the maker's secure SDK: logging helpers.
 */
package com.huawei.secure.android.common.util;

import android.util.Log;

/**
 * Logs through android.util.Log; "{}" in a message is replaced by the next argument. {@code d} logs at debug,
 * {@code i} and {@code h} at info, {@code f} at warn and {@code e} at error level.
 */
public final class LogsUtil {
    private LogsUtil() {
    }

    /**
     * Logs at debug level.
     *
     * @param tag the tag
     * @param msg the message
     * @param args values for the "{}" in the message
     */
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    /**
     * Logs at info level.
     *
     * @param tag the tag
     * @param msg the message
     * @param args values for the "{}" in the message
     */
    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    /**
     * Logs at info level.
     *
     * @param tag the tag
     * @param msg the message
     * @param args values for the "{}" in the message
     */
    public static void h(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    /**
     * Logs at warn level.
     *
     * @param tag the tag
     * @param msg the message
     * @param args values for the "{}" in the message
     */
    public static void f(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    /**
     * Logs at error level.
     *
     * @param tag the tag
     * @param msg the message
     * @param args values for the "{}" in the message
     */
    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(msg, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
