/*
 * Gson-mapped reply to a batch file request. A resultCode of 0 counts as success. The fileInfos
 * array fills the list, which counts as valid data only when it is non-null and non-empty.
 */
package com.huawei.pluginmarket.model.network.file;

import com.google.gson.annotations.SerializedName;
import com.huawei.pluginmarket.model.data.FileDetail;

import java.util.List;

public class BatchResponse {

    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("fileInfos")
    public List<FileDetail> list;

    public List<FileDetail> getList() {
        return list;
    }

    public boolean isSuccess() {
        return resultCode == 0;
    }

    public boolean isFileDataValid() {
        return list != null && !list.isEmpty();
    }

    public int getResultCode() {
        return resultCode;
    }

}
