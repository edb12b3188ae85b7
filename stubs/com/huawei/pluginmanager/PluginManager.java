/*
 * Stand-in for com.huawei.pluginmanager.PluginManager of the maker's plugin manager SDK: which plugins are installed.
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The installed plugins: the app's installed split APKs.
 */
public final class PluginManager {
    private PluginManager() {
    }

    /**
     * Returns the names of the installed plugins.
     *
     * @param context the context
     * @return the names of the app's installed splits, empty when there are none
     */
    public static String[] getPluginNames(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info == null || info.splitNames == null ? new String[0] : info.splitNames.clone();
    }
}
