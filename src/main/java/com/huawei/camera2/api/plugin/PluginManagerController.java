package com.huawei.camera2.api.plugin;

/**
 * Lets a mode plugin ask the plugin manager to switch the current mode group.
 */
public interface PluginManagerController {
    /**
     * set group name
     *
     * @param homeModeName group which will be set.
     * @return result code
     */
    int setCurrentModeGroup(String homeModeName, boolean forceUpdate);
}
