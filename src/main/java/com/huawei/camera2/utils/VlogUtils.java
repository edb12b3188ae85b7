package com.huawei.camera2.utils;

import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vlog tools' entry in the effect bar: which feature is the vlog tool tab, and the module that handles a
 * feature's slide panel (registered by the function that owns the panel).
 */
public final class VlogUtils {
    private static final String TAG = "VlogUtils";

    /**
     * ConcurrentHashMap rejects null keys and values, hence the null checks in setModule and
     * getModule.
     */
    private static final Map<FeatureId, Object> MODULES = new ConcurrentHashMap<>();

    private VlogUtils() {
    }

    /**
     * Returns the feature of the vlog tool tab.
     *
     * @return the feature
     */
    public static FeatureId getTool() {
        return FeatureId.VLOG_TOOLS;
    }

    /**
     * Registers the module that handles a feature's slide panel; null removes it.
     *
     * @param featureId the feature
     * @param module the module
     */
    public static void setModule(FeatureId featureId, Object module) {
        // A null feature is ignored rather than reaching the map.
        if (featureId == null) {
            return;
        }
        Log.debug(TAG, "setModule " + featureId + ": " + module);
        if (module == null) {
            MODULES.remove(featureId);
        } else {
            MODULES.put(featureId, module);
        }
    }

    /**
     * Returns the module that handles a feature's slide panel.
     *
     * @param featureId the feature
     * @return the module, or null when none is registered
     */
    public static Object getModule(FeatureId featureId) {
        // get(null) would throw on a ConcurrentHashMap, so a null feature gives null.
        return featureId == null ? null : MODULES.get(featureId);
    }
}
