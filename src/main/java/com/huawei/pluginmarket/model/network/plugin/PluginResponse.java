/*
 * Gson-mapped plugin reply carrying a result string, a description, an integer result code, a
 * result type, info and ver. All fields are public, so callers can read them directly or through
 * getResult.
 */
package com.huawei.pluginmarket.model.network.plugin;

import com.google.gson.annotations.SerializedName;

/**
 * Description 插件响应
 *
 */
public class PluginResponse {

    @SerializedName("result")
    public String result;

    @SerializedName("description")
    public String description;

    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("resultType")
    public String resultType;

    @SerializedName("info")
    public String info;

    @SerializedName("ver")
    public String ver;

    @Override
    public String toString() {
        // Builds a bracketed key=value summary of every field except none omitted; a null string
        // field shows as the word null, since string concatenation renders it that way.
        return "PluginResponse" +
                " [description=" + description +
                ",info=" + info +
                ",resultCode=" + resultCode +
                ",resultType=" + resultType +
                ",ver=" + ver +
                ",result=" + result +
                "]";
    }

    public String getResult() {
        return result;
    }
}
