/*
 * Stand-in for com.huawei.dmsdpsdk.BuiltinPluginsLoader, a short-named log helper of the maker's distributed-device
 * SDK (DMSDP) that the SDK's virtual-audio proxy logs through.
 */
package com.huawei.dmsdpsdk;

/**
 * Logs for the distributed-device SDK's classes, through {@link HwLog}.
 */
public final class BuiltinPluginsLoader {
    private BuiltinPluginsLoader() {
    }

    /**
     * Logs at error level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void error(String tag, String msg) {
        HwLog.e(tag, msg);
    }

    /**
     * Logs at info level.
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void info(String tag, String msg) {
        HwLog.i(tag, msg);
    }
}
