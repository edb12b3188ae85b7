/*
 * Gson target for a Qmoji download reply, adding one zipFilePath string to BaseResponse; it is
 * null when that key is absent.
 */
package com.huawei.camera2.arvector.response;

import com.google.gson.annotations.SerializedName;

public class GetQmojiZipUrlResponse extends BaseResponse {

    @SerializedName("zipFilePath")
    private String zipFilePath;

    public String getZipFilePath() {
        return zipFilePath;
    }

    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }
}
