/*
 * Stand-in for com.huawei.pluginmanager.CloudPluginInfo of the maker's plugin manager SDK (plugins of the camera
 * delivered from the maker's cloud): the basic information of a plugin in the cloud.
 */
package com.huawei.pluginmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Name, version and categories of a plugin offered by the cloud.
 */
public class CloudPluginInfo {
    private final String pluginName;

    private final long versionCode;

    private final List<String> pluginCategory;

    /**
     * Creates the information.
     *
     * @param pluginName the plugin's name
     * @param versionCode its version code
     * @param pluginCategory its categories
     */
    public CloudPluginInfo(String pluginName, long versionCode, List<String> pluginCategory) {
        this.pluginName = pluginName;
        this.versionCode = versionCode;
        this.pluginCategory = pluginCategory == null ? new ArrayList<>() : new ArrayList<>(pluginCategory);
    }

    /**
     * Returns the plugin's name.
     *
     * @return the name
     */
    public String getPluginName() {
        return pluginName;
    }

    /**
     * Returns the version code.
     *
     * @return the version code
     */
    public long getVersionCode() {
        return versionCode;
    }

    /**
     * Returns the categories.
     *
     * @return the categories
     */
    public List<String> getPluginCategory() {
        return pluginCategory;
    }
}
