package com.huawei.camera2.plugin;

/**
 * Camera external plugin info.
 */
public class CameraExternalPluginInfo {
    String pluginFileName;
    String location;

    /**
     * Set camera external plugin info.
     * @param pluginFileName plugin file name
     * @param location plugin download location.
     */
    public CameraExternalPluginInfo(String pluginFileName, String location) {
        this.pluginFileName = pluginFileName;
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public synchronized String getPluginFileName() {
        return pluginFileName;
    }
}
