/*
 * Stand-in for com.beltevik.sdk.common.DLog, part of the 3D capture SDK that no registry serves: logging of the 3D
 * capture SDK, under the SDK's own tags.
 */
package com.beltevik.sdk.common;

import android.util.Log;

/**
 * Logging of the 3D capture SDK, under the SDK's own tags.
 */
public final class DLog {
    private DLog() {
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
     * Logs at warning level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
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
