package com.huawei.pluginmarket.model.network.file;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for the batch version query.
 */
public class BatchParameter {
    @SerializedName("fileList")
    private final List<SingleParameter> fileList;

    /**
     * Creates the request body for several files.
     *
     * @param fileList the single-file queries
     */
    public BatchParameter(List<SingleParameter> fileList) {
        this.fileList = fileList;
    }
}
