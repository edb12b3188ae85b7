package com.huawei.camera.controller;

import app.mode3.ModePluginWrap;

import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

/**
 * Reaches the capture flow of a mode plugin, and logs labelled flags.
 */
public final class CaptureFlowUtil {
    private CaptureFlowUtil() {
    }

    /**
     * Gets the capture flow of the mode that the wrapped plugin carries.
     *
     * @param modePluginWrap the mode plugin wrap
     * @return the capture flow, or null when the wrap has no plugin or the plugin no mode
     */
    public static Mode.CaptureFlow getCaptureFlow2(ModePluginWrap modePluginWrap) {
        // Each step of the chain may be null; any null link yields null instead of an exception.
        if (modePluginWrap == null) {
            return null;
        }
        ModePlugin modePlugin = modePluginWrap.getModePlugin();
        if (modePlugin == null) {
            return null;
        }
        Mode mode = modePlugin.getMode();
        return mode == null ? null : mode.getCaptureFlow();
    }

    /**
     * Logs the prefix followed by the value at info level.
     *
     * @param prefix message start
     * @param value value to append
     * @param tag log tag
     */
    public static void logInfo(String prefix, Object value, String tag) {
        // A null value is written as "null" by the string concatenation.
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the flag at debug level.
     *
     * @param prefix message start
     * @param value flag to append
     * @param tag log tag
     */
    public static void logWithBoolean(String prefix, boolean value, String tag) {
        // The flag is written as "true" or "false".
        Log.debug(tag, prefix + value);
    }
}
