package com.huawei.pluginmarket.model.network.file;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the single-file version query.
 */
public class SingleParameter {
    @SerializedName("fileId")
    private final String fileId;

    @SerializedName("version")
    private final String version;

    @SerializedName("type")
    private final String type;

    /**
     * Creates the request body for one file.
     *
     * @param fileId file id
     * @param version version the caller has
     * @param type kind of file asked for
     */
    public SingleParameter(String fileId, String version, String type) {
        this.fileId = fileId;
        this.version = version;
        this.type = type;
    }
}
