package com.huawei.camera2.plugin.mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Names of mode plugins: the mode plugin that a split (plugin package) brings, and the sets of
 * mode group names that are homologous (variants of one mode, such as the panorama libraries).
 */
public final class ModeInfoConstant {
    private static final String TAG = "ModeInfoConstant";

    /**
     * Split name to the name of the photo mode plugin it brings; the AR splits whose photo mode
     * the material data names.
     */
    private static final Map<String, String> SPLIT_MODE_PLUGIN_NAMES = new HashMap<>(10);

    /**
     * Synchronized so that registrations from several threads do not corrupt the list. Each call
     * on it takes its own lock.
     */
    private static final List<Set<String>> HOMOLOGY_MODE_GROUP_NAME_SETS =
            Collections.synchronizedList(new ArrayList<>(10));

    static {
        // Filled only here; afterwards the map is only read. Both cosplay splits bring the same
        // mode plugin.
        SPLIT_MODE_PLUGIN_NAMES.put("cosplaymode", "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        SPLIT_MODE_PLUGIN_NAMES.put("hwcosplaymode", "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode");
        SPLIT_MODE_PLUGIN_NAMES.put("ARGestureMode", "com.huawei.camera2.mode.argesture.ARGesturePhotoMode");
        SPLIT_MODE_PLUGIN_NAMES.put("AnimojiMode", "com.huawei.camera2.mode.animoji.AnimojiPhotoMode");
        SPLIT_MODE_PLUGIN_NAMES.put("AR3DAnimojiMode", "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode");
        SPLIT_MODE_PLUGIN_NAMES.put("qmojimode", "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode");
        SPLIT_MODE_PLUGIN_NAMES.put("AR3DObjectMode", "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode");
    }

    private ModeInfoConstant() {
    }

    /**
     * Returns the name of the mode plugin that a split brings; a split without a known mode plugin
     * is itself the mode name.
     *
     * @param splitName the split (plugin package) name
     * @return the mode plugin name
     */
    public static String getModePluginName(String splitName) {
        String modePluginName = SPLIT_MODE_PLUGIN_NAMES.get(splitName);
        // An unknown split passes through unchanged, so "foo" gives "foo". A null split name gives
        // null.
        return modePluginName != null ? modePluginName : splitName;
    }

    /**
     * Registers a set of mode group names that are variants of one mode.
     *
     * @param modeGroupNameSet the homologous mode group names
     */
    public static void addHomologyModeGroupNameSet(Set<String> modeGroupNameSet) {
        // A null set is ignored. Sets are compared with Set.equals, so a set naming the same
        // groups in any order counts as already registered.
        if (modeGroupNameSet != null && !HOMOLOGY_MODE_GROUP_NAME_SETS.contains(modeGroupNameSet)) {
            HOMOLOGY_MODE_GROUP_NAME_SETS.add(modeGroupNameSet);
        }
    }
}
