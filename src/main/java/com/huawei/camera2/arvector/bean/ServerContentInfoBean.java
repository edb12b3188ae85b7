package com.huawei.camera2.arvector.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.camera2.arvector.utils.GsonUtils;

/**
 * One qmoji content of the vector service's list ("contentInfoList"), with the local state that the
 * material database keeps beside it (local path, local, deletable, vector present). The app and qmoji
 * extensions come as JSON texts ("appExtension", "qmojiExtension") that buildAppExtension and
 * buildQmojiExtension parse.
 */
public class ServerContentInfoBean {
    @SerializedName("contentId")
    private String contentId;

    @SerializedName("name")
    private String name;

    @SerializedName("contentDesc")
    private String contentDesc;

    @SerializedName("previewFilepath")
    private String previewFilepath;

    /**
     * Numbers absent from the answer keep their defaults: 0 here and in the size and time fields
     * below.
     */
    @SerializedName("contentType")
    private int contentType;

    @SerializedName("authorName")
    private String authorName;

    @SerializedName("zipFileSize")
    private long zipFileSize;

    /**
     * Stored as the service sends it; no unit is fixed here and no conversion is made.
     */
    @SerializedName("createTime")
    private long createTime;

    @SerializedName("updateTime")
    private long updateTime;

    /**
     * Holds the raw JSON text of the "appExtension" key. The parsed object lives in the transient
     * appExtension field, which the getters read.
     */
    @SerializedName("appExtension")
    private String appExtensionJson;

    /**
     * Same split as for the app extension: the raw "qmojiExtension" text is kept here, and the
     * parsed object in qmojiExtension.
     */
    @SerializedName("qmojiExtension")
    private String qmojiExtensionJson;

    /**
     * Must stay transient: otherwise Gson sees two fields named "appExtension", this one and
     * appExtensionJson, and throws when it builds the adapter for this class.
     */
    private transient AppExtension appExtension;

    /**
     * Must stay transient for the same reason, since qmojiExtensionJson already carries the
     * "qmojiExtension" name.
     */
    private transient QmojiExtension qmojiExtension;

    /**
     * Local state from the material database. Gson skips these transient fields both ways, so a
     * freshly parsed bean has a null path and all flags false.
     */
    private transient String localpath;

    private transient boolean isLocal;

    private transient boolean isDeletable;

    private transient boolean isVectorExist;

    /**
     * App part of a qmoji content: its home page file and its thumbnails in three sizes.
     */
    public static class AppExtension {
        /**
         * Setters only: the outer class reads these private fields directly, which Java allows
         * because AppExtension is nested in it.
         */
        @SerializedName("homePageFile")
        private String homePageFile;

        @SerializedName("thumbnailLarge")
        private String thumbnailLarge;

        @SerializedName("thumbnailMiddle")
        private String thumbnailMiddle;

        @SerializedName("thumbnailSmall")
        private String thumbnailSmall;

        /**
         * Sets the home page file.
         *
         * @param homePageFile the file's url or path
         */
        public void setHomePageFile(String homePageFile) {
            this.homePageFile = homePageFile;
        }

        /**
         * Sets the large thumbnail.
         *
         * @param thumbnailLarge the thumbnail's url or path
         */
        public void setThumbnailLarge(String thumbnailLarge) {
            this.thumbnailLarge = thumbnailLarge;
        }

        /**
         * Sets the middle thumbnail.
         *
         * @param thumbnailMiddle the thumbnail's url or path
         */
        public void setThumbnailMiddle(String thumbnailMiddle) {
            this.thumbnailMiddle = thumbnailMiddle;
        }

        /**
         * Sets the small thumbnail.
         *
         * @param thumbnailSmall the thumbnail's url or path
         */
        public void setThumbnailSmall(String thumbnailSmall) {
            this.thumbnailSmall = thumbnailSmall;
        }

        @Override
        public String toString() {
            return "AppExtension{homePageFile=" + homePageFile + ", thumbnailLarge=" + thumbnailLarge
                    + ", thumbnailMiddle=" + thumbnailMiddle + ", thumbnailSmall=" + thumbnailSmall + '}';
        }
    }

    /**
     * Qmoji part of a qmoji content: its thumbnail.
     */
    public static class QmojiExtension {
        /**
         * As with AppExtension there is no getter; ServerContentInfoBean.getThumbnailFile reads
         * the field directly.
         */
        @SerializedName("thumbnailFile")
        private String thumbnailFile;

        /**
         * Sets the thumbnail.
         *
         * @param thumbnailFile the thumbnail's url or path
         */
        public void setThumbnailFile(String thumbnailFile) {
            this.thumbnailFile = thumbnailFile;
        }

        @Override
        public String toString() {
            return "QmojiExtension{thumbnailFile=" + thumbnailFile + '}';
        }
    }

    /**
     * Creates an empty app extension, to be filled from the database or a material item.
     */
    public void conctuctAppExtension() {
        // Replaces any parsed extension with an empty one, so all four app getters return null
        // until its setters are called.
        appExtension = new AppExtension();
    }

    /**
     * Creates an empty qmoji extension, to be filled from the database or a material item.
     */
    public void conctuctQmojiExtension() {
        // Likewise for the qmoji extension: getThumbnailFile returns null until setThumbnailFile
        // is called on it.
        qmojiExtension = new QmojiExtension();
    }

    /**
     * Parses the app extension that the service sent as JSON text.
     */
    public void buildAppExtension() {
        // Overwrites the current extension, including one made by conctuctAppExtension, with
        // whatever GsonUtils returns for the raw text.
        appExtension = GsonUtils.stringToObject(appExtensionJson, AppExtension.class);
    }

    /**
     * Parses the qmoji extension that the service sent as JSON text.
     */
    public void buildQmojiExtension() {
        // Follows the same overwrite rule as buildAppExtension, for the qmoji text.
        qmojiExtension = GsonUtils.stringToObject(qmojiExtensionJson, QmojiExtension.class);
    }

    /**
     * Gets the app extension.
     *
     * @return the extension, null before it is built
     */
    public AppExtension getAppExtension() {
        return appExtension;
    }

    /**
     * Gets the qmoji extension.
     *
     * @return the extension, null before it is built
     */
    public QmojiExtension getQmojiExtension() {
        return qmojiExtension;
    }

    /**
     * Gets the thumbnail of the qmoji extension.
     *
     * @return the thumbnail's url or path, null without the extension
     */
    public String getThumbnailFile() {
        // Returns null both before any builder runs and when the parsed extension has no
        // thumbnailFile key.
        return qmojiExtension == null ? null : qmojiExtension.thumbnailFile;
    }

    /**
     * Gets the home page file of the app extension.
     *
     * @return the file's url or path, null without the extension
     */
    public String getHomePageFile() {
        return appExtension == null ? null : appExtension.homePageFile;
    }

    /**
     * Gets the large thumbnail of the app extension.
     *
     * @return the thumbnail's url or path, null without the extension
     */
    public String getThumbnailLarge() {
        return appExtension == null ? null : appExtension.thumbnailLarge;
    }

    /**
     * Gets the middle thumbnail of the app extension.
     *
     * @return the thumbnail's url or path, null without the extension
     */
    public String getThumbnailMiddle() {
        return appExtension == null ? null : appExtension.thumbnailMiddle;
    }

    /**
     * Gets the small thumbnail of the app extension.
     *
     * @return the thumbnail's url or path, null without the extension
     */
    public String getThumbnailSmall() {
        return appExtension == null ? null : appExtension.thumbnailSmall;
    }

    /**
     * Gets the content id.
     *
     * @return the content id
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Sets the content id.
     *
     * @param contentId the content id
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Gets the content's name.
     *
     * @return the content's name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the content's name.
     *
     * @param name the content's name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the content's description.
     *
     * @return the content's description
     */
    public String getContentDesc() {
        return contentDesc;
    }

    /**
     * Sets the content's description.
     *
     * @param contentDesc the content's description
     */
    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }

    /**
     * Gets the preview file's location.
     *
     * @return the preview file's location
     */
    public String getPreviewFilepath() {
        return previewFilepath;
    }

    /**
     * Sets the preview file's location.
     *
     * @param previewFilepath the preview file's location
     */
    public void setPreviewFilepath(String previewFilepath) {
        this.previewFilepath = previewFilepath;
    }

    /**
     * Gets the content type.
     *
     * @return the content type
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * Sets the content type.
     *
     * @param contentType the content type
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Gets the author's name.
     *
     * @return the author's name
     */
    public String getAuthorName() {
        return authorName;
    }

    /**
     * Sets the author's name.
     *
     * @param authorName the author's name
     */
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * Gets the zip file's size in bytes.
     *
     * @return the zip file's size in bytes
     */
    public long getZipFileSize() {
        return zipFileSize;
    }

    /**
     * Sets the zip file's size in bytes.
     *
     * @param zipFileSize the zip file's size in bytes
     */
    public void setZipFileSize(long zipFileSize) {
        // No check is made: a negative or zero size is stored as given.
        this.zipFileSize = zipFileSize;
    }

    /**
     * Gets the creation time.
     *
     * @return the creation time
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Sets the creation time.
     *
     * @param createTime the creation time
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Gets the update time.
     *
     * @return the update time
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Sets the update time.
     *
     * @param updateTime the update time
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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
     * @return true if so
     */
    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Sets whether the content is on the device.
     *
     * @param isLocal true if so
     */
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Tells whether the user may delete the content.
     *
     * @return true if so
     */
    public boolean isDeletable() {
        return isDeletable;
    }

    /**
     * Sets whether the user may delete the content.
     *
     * @param isDeletable true if so
     */
    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    /**
     * Tells whether the vector service still offers the content.
     *
     * @return true if so
     */
    public boolean isVectorExist() {
        return isVectorExist;
    }

    /**
     * Sets whether the vector service still offers the content.
     *
     * @param isVectorExist true if so
     */
    public void setVectorExist(boolean isVectorExist) {
        this.isVectorExist = isVectorExist;
    }

    @Override
    public String toString() {
        // Prints the parsed extensions, not the raw JSON texts, so both show null before they are
        // built.
        return "ServerContentInfoBean{contentId=" + contentId + ", name=" + name + ", contentDesc=" + contentDesc
                + ", previewFilepath=" + previewFilepath + ", contentType=" + contentType + ", authorName=" + authorName
                + ", zipFileSize=" + zipFileSize + ", createTime=" + createTime + ", updateTime=" + updateTime
                + ", appExtension=" + appExtension + ", qmojiExtension=" + qmojiExtension + ", localpath=" + localpath
                + ", isLocal=" + isLocal + ", isDeletable=" + isDeletable + ", isVectorExist=" + isVectorExist + '}';
    }
}
