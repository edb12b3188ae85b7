/*
 * Gson-mapped record for one file's metadata from the plugin market. Every field is public and is
 * filled by its JSON key through SerializedName. toString prints all eight fields for logging.
 */
package com.huawei.pluginmarket.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * fileDetail
 */
public class FileDetail {

    @SerializedName("key")
    public String key;

    /**
     * fileId
     */
    @SerializedName("fileId")
    public String id;

    @SerializedName("versionInfo")
    public String versionInfo;

    /**
     * Gson leaves this at 0 when the key is absent from the response.
     */
    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName("downloads")
    public String downloads;

    @SerializedName("ver")
    public String ver;

    @SerializedName("verInfo")
    public String verInfo;

    /**
     * Labels id as fileId, matching its JSON key rather than the field name.
     */
    @Override
    public String toString() {
        return "FileDetail [key=" + key +
                ",fileId=" + id +
                ",versionInfo=" + versionInfo +
                ",resultCode=" + resultCode +
                ",downloadUrl=" + downloadUrl +
                ",downloads=" + downloads +
                ",ver=" + ver +
                ",verInfo=" + verInfo +
                "]";
    }
}
