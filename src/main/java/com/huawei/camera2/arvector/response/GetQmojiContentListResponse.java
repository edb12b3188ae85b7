/*
 * Gson target for a Qmoji content list reply, adding a returned count and a list of server content
 * entries to BaseResponse; toString prints both.
 */
package com.huawei.camera2.arvector.response;

import com.google.gson.annotations.SerializedName;
import com.huawei.camera2.arvector.bean.ServerContentInfoBean;

import java.util.List;

public class GetQmojiContentListResponse extends BaseResponse {

    /**
     * If the reply lacks retCount or contentInfoList, Gson leaves the count at 0 and the list
     * null, so iterating needs a null check first.
     */
    @SerializedName("retCount")
    private int retCount;

    @SerializedName("contentInfoList")
    private List<ServerContentInfoBean> contentInfoList;

    public List<ServerContentInfoBean> getContentInfoList() {
        return contentInfoList;
    }

    public int getRetCount() {
        return retCount;
    }

    public void setContentInfoList(List<ServerContentInfoBean> contentInfoList) {
        this.contentInfoList = contentInfoList;
    }

    public void setRetCount(int retCount) {
        this.retCount = retCount;
    }

    @Override
    public String toString() {
        return "GetQmojiContentListResponse{" +
                "retCount=" + retCount +
                ", contentInfoList=" + contentInfoList +
                '}';
    }
}
