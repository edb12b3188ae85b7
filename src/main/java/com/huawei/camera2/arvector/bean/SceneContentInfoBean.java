package com.huawei.camera2.arvector.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.camera2.arvector.utils.GsonUtils;

/**
 * One cosplay scene content of the vector service's list ("sceneContentInfoList"), with the local
 * state that the material database keeps beside it (local path, local, deletable, vector present).
 * The thumbnail comes as a JSON text ("thumbnailExtension") that buildCosplayThumbnailExtension parses.
 */
public class SceneContentInfoBean {
    @SerializedName("sceneContentId")
    private String sceneContentId;

    @SerializedName("name")
    private String name;

    @SerializedName("sceneTag")
    private String sceneTag;

    /**
     * Raw JSON text as the service sent it. The getters read thumbExtension instead, which stays
     * null until buildCosplayThumbnailExtension or conctuctThumbExtension runs.
     */
    @SerializedName("thumbnailExtension")
    private String thumbnailExtension;

    /**
     * Gson skips transient fields both ways: the service answer never fills them, and they are
     * dropped if the bean is turned back into JSON.
     */
    private transient ThumbExtension thumbExtension;

    private transient String localpath;

    /**
     * Booleans default to false, so a bean fresh from the answer reads as not local, not deletable
     * and without a vector until the caller sets them.
     */
    private transient boolean isLocal;

    private transient boolean isDeletable;

    private transient boolean isVectorExist;

    /**
     * Thumbnail part of a scene content.
     */
    public static class ThumbExtension {
        /**
         * This key sits inside the thumbnailExtension text, not in the outer content record.
         */
        @SerializedName("thumbnailFile")
        private String thumbnailFile;

        /**
         * Gets the thumbnail's location.
         *
         * @return the thumbnail's url or path
         */
        public String getThumbnailFile() {
            return thumbnailFile;
        }

        /**
         * Sets the thumbnail's location.
         *
         * @param thumbnailFile the thumbnail's url or path
         */
        public void setThumbnailFile(String thumbnailFile) {
            this.thumbnailFile = thumbnailFile;
        }

        @Override
        public String toString() {
            return "ThumbExtension{thumbnailFile=" + thumbnailFile + '}';
        }
    }

    /**
     * Creates an empty thumbnail extension, to be filled from the database or a material item.
     */
    public void conctuctThumbExtension() {
        // Replaces any parsed extension with an empty one, so getThumbnailFile returns null until
        // setThumbnailFile is called on it.
        thumbExtension = new ThumbExtension();
    }

    /**
     * Parses the thumbnail extension that the service sent as JSON text.
     */
    public void buildCosplayThumbnailExtension() {
        // Overwrites the current extension, including one made by conctuctThumbExtension, with
        // whatever GsonUtils returns for the raw text.
        thumbExtension = GsonUtils.stringToObject(thumbnailExtension, ThumbExtension.class);
    }

    /**
     * Gets the thumbnail extension.
     *
     * @return the extension, null before it is built
     */
    public ThumbExtension getThumbExtension() {
        return thumbExtension;
    }

    /**
     * Gets the thumbnail's location.
     *
     * @return the thumbnail's url or path, null without a thumbnail extension
     */
    public String getThumbnailFile() {
        return thumbExtension == null ? null : thumbExtension.getThumbnailFile();
    }

    /**
     * Gets the scene content id.
     *
     * @return the id
     */
    public String getSceneContentId() {
        return sceneContentId;
    }

    /**
     * Sets the scene content id.
     *
     * @param sceneContentId the id
     */
    public void setSceneContentId(String sceneContentId) {
        this.sceneContentId = sceneContentId;
    }

    /**
     * Gets the content's name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the content's name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the scene tag ("hasMusic" or "noMusic").
     *
     * @return the tag
     */
    public String getSceneTag() {
        return sceneTag;
    }

    /**
     * Sets the scene tag.
     *
     * @param sceneTag the tag
     */
    public void setSceneTag(String sceneTag) {
        this.sceneTag = sceneTag;
    }

    /**
     * Gets the local path of the downloaded content.
     *
     * @return the path
     */
    public String getLocalpath() {
        return localpath;
    }

    /**
     * Sets the local path of the downloaded content.
     *
     * @param localpath the path
     */
    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    /**
     * Tells whether the content is on the device.
     *
     * @return true when local
     */
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Sets whether the content is on the device.
     *
     * @param isLocal true when local
     */
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Tells whether the user may delete the content.
     *
     * @return true when deletable
     */
    public boolean isDeletable() {
        return isDeletable;
    }

    /**
     * Sets whether the user may delete the content.
     *
     * @param isDeletable true when deletable
     */
    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    /**
     * Tells whether the vector service still offers the content.
     *
     * @return true when the vector exists
     */
    public boolean isVectorExist() {
        return isVectorExist;
    }

    /**
     * Sets whether the vector service still offers the content.
     *
     * @param isVectorExist true when the vector exists
     */
    public void setVectorExist(boolean isVectorExist) {
        this.isVectorExist = isVectorExist;
    }

    @Override
    public String toString() {
        // Shows the parsed extension, not the raw thumbnailExtension text, so it reads null before
        // either builder runs.
        return "SceneContentInfoBean{sceneContentId=" + sceneContentId + ", name=" + name + ", sceneTag=" + sceneTag
                + ", thumbExtension=" + thumbExtension + ", localpath=" + localpath + ", isLocal=" + isLocal
                + ", isDeletable=" + isDeletable + ", isVectorExist=" + isVectorExist + '}';
    }
}
