package com.huawei.pluginmarket.model.cloud.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

import com.huawei.android.content.pm.ApplicationInfoEx;

/**
 * Plugin check util.
 */
public class PluginCheckUtil {
    private PluginCheckUtil() {
    }

    /**
     * Check plugin name is matched in splits.
     *
     * @param pluginName    plugin name
     * @param splitPkgNames split names
     * @return boolean
     */
    public static boolean isPluginInstalled(String pluginName, @NonNull String[] splitPkgNames) {
        // Exact, case-sensitive comparison. A null pluginName never matches.
        for (String splitName : splitPkgNames) {
            if (splitName.equals(pluginName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get plugin version code if it has splits information, 0 if no matching
     * split found.
     *
     * @param context    application context
     * @param pluginName plugin name
     * @return version code of split
     */
    public static long getInstalledPluginVersionCode(@NonNull Context context,
        @NonNull String pluginName) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splits = applicationInfo.splitNames;
        // splitNames is null when the application has no splits
        if (splits == null) {
            return 0;
        }
        // The version code array is indexed in the same order as splitNames, so the position of
        // the matched name selects its version code.
        for (int index = 0, len = splits.length; index < len; index++) {
            if (splits[index].equals(pluginName)) {
                return ApplicationInfoEx.getSplitVersionCodes(applicationInfo)[index];
            }
        }
        // 0 is also returned when no split has this name, which is the same as the no-splits case.
        return 0;
    }
}
