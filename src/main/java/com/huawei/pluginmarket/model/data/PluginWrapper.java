package com.huawei.pluginmarket.model.data;

import java.util.List;

/**
 * Holds the plugin collections passed to OnGetPluginDataListener.onSuccess.
 */
public class PluginWrapper {
    List<PluginCollection> collections;

    @Override
    public String toString() {
        return "PluginWrapper : " + collections;
    }
}
