package com.huawei.pluginmarket.model.network.plugin;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for the plugin configuration request.
 */
public class PluginParameter {
    @SerializedName("packageName")
    private final String packageName;

    @SerializedName("condParaList")
    private List<ConditionParameter> condParaList;

    /**
     * Creates the request body for a package.
     *
     * @param packageName package name
     */
    public PluginParameter(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets the conditions that the configuration must match.
     *
     * @param condParaList conditions
     */
    public void setCondParaList(List<ConditionParameter> condParaList) {
        this.condParaList = condParaList;
    }
}
