package com.huawei.camera2.plugin;

import org.osgi.framework.Bundle;

/**
 * Camera external plugin info.
 */
public class CameraExternalPluginInfo {
    String pluginFileName;
    String location;
    Bundle bundle;

    /**
     * Set camera external plugin info.
     * @param pluginFileName plugin file name
     * @param location plugin download location.
     */
    public CameraExternalPluginInfo(String pluginFileName, String location) {
        this.pluginFileName = pluginFileName;
        this.location = location;
    }

    /**
     * Set camera external plugin info with the plugin's installed bundle.
     * @param pluginFileName plugin file name
     * @param location plugin download location.
     * @param bundle the bundle installed from the plugin
     */
    public CameraExternalPluginInfo(String pluginFileName, String location, Bundle bundle) {
        this(pluginFileName, location);
        this.bundle = bundle;
    }

    /**
     * Returns the bundle installed from the plugin, or null when none was given.
     */
    public synchronized Bundle getBundle() {
        return bundle;
    }

    public String getLocation() {
        return location;
    }

    public synchronized String getPluginFileName() {
        return pluginFileName;
    }
}
