package com.huawei.camera2.arvector.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Detail record of one cosplay scene content, as the zip-url query returns it: the content's id and
 * the location of its zip file.
 */
public class SceneContentDetailInfoBean {
    /**
     * There are no setters: only Gson fills these fields, and a key absent from the answer leaves
     * its field null.
     */
    @SerializedName("sceneContentId")
    private String sceneContentId;

    @SerializedName("zipFilePath")
    private String zipFilePath;

    /**
     * Gets the scene content id.
     *
     * @return the id
     */
    public String getSceneContentId() {
        return sceneContentId;
    }

    /**
     * Gets the location of the content's zip file.
     *
     * @return the zip file's url
     */
    public String getZipFilePath() {
        return zipFilePath;
    }

    @Override
    public String toString() {
        return "SceneContentDetailInfoBean{sceneContentId=" + sceneContentId + ", zipFilePath=" + zipFilePath + '}';
    }
}
