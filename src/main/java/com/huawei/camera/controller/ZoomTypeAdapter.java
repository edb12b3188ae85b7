package com.huawei.camera.controller;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.function.zoom.Activator;
import com.huawei.camera2.function.zoom.ArtisticEffectListener;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.EqualityChecker;
import com.huawei.camera2.utils.Log;

import app.mode3.PluginGroupRegistry;

/**
 * Bundles small adapters in one class: a UI info lookup, a tag-based logger, a set-membership
 * equality check and the zoom type source.
 */
public final class ZoomTypeAdapter implements ArtisticEffectListener, EqualityChecker {
    public static Object currentUiInfo(Context context) {
        // Returns the current value of the context's UI info holder, which may be null if nothing
        // has been set yet.
        return BaseUiModel.from(context).getUiInfo().get();
    }

    public static void logConcatenated(String prefix, String suffix, String tag) {
        Log.info(tag, new StringBuilder(prefix).append(suffix).toString());
    }

    /**
     * Returns the context's current UI info, or null if nothing has been set yet.
     */
    public static UiInfo getUiInfo(Context context) {
        return (UiInfo) currentUiInfo(context);
    }

    /**
     * Logs the prefix followed by the value at debug level under the given tag.
     */
    public static void debugLog(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level under the given tag.
     */
    public static void logDebug(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level under the given tag.
     */
    public static void logDebugConcat(String prefix, String value, String tag) {
        Log.debug(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * Logs the prefix followed by the value at info level under the given tag.
     */
    public static void logInfo(String prefix, String value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at info level under the given tag.
     */
    public static void logPrefixed(String prefix, String value, String tag) {
        Log.info(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level under the given tag.
     */
    public static void log(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    /**
     * Logs the prefix followed by the value at debug level under the given tag.
     */
    public static void logValue(String prefix, String value, String tag) {
        Log.debug(tag, prefix + value);
    }

    @Override
    public boolean equal(Object o1, Object o2) {
        // Two strings count as equal when the registry puts them in the same set, not when their
        // text matches; both must be Strings.
        return PluginGroupRegistry.isInSameSet((String) o1, (String) o2);
    }

    @Override
    public ZoomType getZoomType(boolean newState) {
        return Activator.dualCameraZoomType(newState);
    }
}
