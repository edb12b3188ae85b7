package com.huawei.pluginmarket.model.network.plugin;

import com.google.gson.annotations.SerializedName;

/**
 * One condition of the plugin configuration request: a name and the value it must match.
 */
public class ConditionParameter {
    /**
     * The JSON keys are these literal strings, so renaming the fields keeps the wire format and
     * editing the strings changes it.
     */
    @SerializedName("name")
    private final String name;

    @SerializedName("value")
    private final String value;

    /**
     * Creates the condition.
     *
     * @param name condition name, for example "EMUI"
     * @param value condition value, for example a version
     */
    public ConditionParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ConditionParameter [name=" + name + ",value=" + value + "]";
    }
}
