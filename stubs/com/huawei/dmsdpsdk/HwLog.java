/*
 * Stand-in for com.huawei.dmsdpsdk.HwLog of the maker's distributed-device SDK (DMSDP): the SDK's logger.
 */
package com.huawei.dmsdpsdk;

import android.util.Log;

/**
 * The distributed-device SDK's logger: writes to the platform log.
 */
public final class HwLog {
    private HwLog() {
    }

    /**
     * Logs at debug level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Logs at info level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at error level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
