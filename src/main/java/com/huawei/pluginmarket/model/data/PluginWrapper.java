/*
 * Holds a list of plugin collections that a caller sets and toString prints.
 */
package com.huawei.pluginmarket.model.data;

import java.util.List;

public class PluginWrapper {
    List<PluginCollection> collections;

    /**
     * Sets the plugin collections.
     *
     * @param collections plugin collections
     */
    public void setCollections(List<PluginCollection> collections) {
        this.collections = collections;
    }

    @Override
    public String toString() {
        // A null list prints as "PluginWrapper : null".
        return "PluginWrapper : " + collections;
    }
}
