package com.huawei.pluginmarket.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Plugin collection.
 */
public class PluginCollection {
    /**
     * Type.
     */
    @SerializedName("type")
    private String type;

    /**
     * Description.
     */
    @SerializedName("description")
    private String description;

    /**
     * Plugin list.
     */
    @SerializedName("captureModels")
    private List<Plugin> pluginList;

    /**
     * Getters return null when the JSON omits the key.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Read from the "captureModels" key, not "pluginList".
     */
    public List<Plugin> getPluginList() {
        return this.pluginList;
    }

    public String getType() {
        return this.type;
    }

    /**
     * To check whether the plugin data is valid and can be used.
     *
     * @return true if data is valid and can be used, otherwise return false
     */
    public boolean isPluginDataValid() {
        // A null list and an empty list are both treated as unusable.
        return pluginList != null && !pluginList.isEmpty();
    }

    /**
     * Prints the plugin list under its JSON key name, "captureModels".
     */
    @Override
    public String toString() {
        final StringBuilder pluginDataSb = new StringBuilder("PluginCollection [");
        pluginDataSb.append("type=")
                .append(this.type).append(",description=")
                .append(this.description).append(",captureModels=")
                .append(this.pluginList).append("]");
        return pluginDataSb.toString();
    }

}
