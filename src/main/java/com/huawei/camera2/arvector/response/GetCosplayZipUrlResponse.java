/*
 * Gson target for a cosplay download reply, adding to BaseResponse one scene content detail entry
 * read from the sceneContentDetailInfo key; it stays null when that key is absent.
 */
package com.huawei.camera2.arvector.response;

import com.google.gson.annotations.SerializedName;
import com.huawei.camera2.arvector.bean.SceneContentDetailInfoBean;

public class GetCosplayZipUrlResponse extends BaseResponse {

    @SerializedName("sceneContentDetailInfo")
    private SceneContentDetailInfoBean sceneContentDetailInfo;

    public SceneContentDetailInfoBean getSceneContentDetailInfo() {
        return sceneContentDetailInfo;
    }

    public void setSceneContentDetailInfo(SceneContentDetailInfoBean sceneContentDetailInfo) {
        this.sceneContentDetailInfo = sceneContentDetailInfo;
    }
}
