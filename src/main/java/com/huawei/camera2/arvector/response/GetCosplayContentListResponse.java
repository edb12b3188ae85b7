/*
 * Gson target for a cosplay content list reply, adding a returned count and a list of scene
 * content entries to BaseResponse; toString prints both.
 */
package com.huawei.camera2.arvector.response;

import com.google.gson.annotations.SerializedName;
import com.huawei.camera2.arvector.bean.SceneContentInfoBean;

import java.util.List;

public class GetCosplayContentListResponse extends BaseResponse {

    @SerializedName("retCount")
    private int retCount;

    /**
     * Read from the sceneContentInfoList key, not contentInfoList; if that key is absent Gson
     * leaves the list null.
     */
    @SerializedName("sceneContentInfoList")
    private List<SceneContentInfoBean> contentInfoList;

    public List<SceneContentInfoBean> getContentInfoList() {
        return contentInfoList;
    }

    public int getRetCount() {
        return retCount;
    }

    public void setContentInfoList(List<SceneContentInfoBean> contentInfoList) {
        this.contentInfoList = contentInfoList;
    }

    public void setRetCount(int retCount) {
        this.retCount = retCount;
    }

    @Override
    public String toString() {
        return "GetCosplayContentListResponse{" +
                "retCount=" + retCount +
                ", contentInfoList=" + contentInfoList +
                '}';
    }
}
