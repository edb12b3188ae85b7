/*
 * Abstract base for the content requests, holding the paging limits and content ids that Gson
 * serializes under the key names taken from VectorDownloadConst.
 */
package com.huawei.camera2.arvector.request;

import com.google.gson.annotations.SerializedName;
import com.huawei.camera2.arvector.bean.VectorDownloadConst;

public abstract class BaseRequest {

    /**
     * Fields are package-private and have no initializers, so unset counts go out as 0 and unset
     * ids stay null until the setters run.
     */
    @SerializedName(VectorDownloadConst.PAGE_COUNT_STRING)
    int pageCount;
    @SerializedName(VectorDownloadConst.MAX_REQ_COUNT_STRING)
    int maxReqCount;
    @SerializedName(VectorDownloadConst.CONTENT_ID_STRING)
    String contentId;

    @SerializedName(VectorDownloadConst.SCENE_CONTENT_ID_STRING)
    String sceneContentId;

    public String getContentId() {
        return contentId;
    }

    public int getMaxReqCount() {
        return maxReqCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getsceneContentId() {
        return sceneContentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setMaxReqCount(int maxReqCount) {
        this.maxReqCount = maxReqCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSceneContentId(String sceneContentId) {
        this.sceneContentId = sceneContentId;
    }

}
