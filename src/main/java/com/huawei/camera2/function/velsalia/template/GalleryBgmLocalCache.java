/*
 * Mutable holder for one locally cached background-music entry and its picture: download flags,
 * music file path, name without suffix, duration, insertion time, and picture path, Uri and name.
 * Each field is read and written only through a plain getter and setter pair, with no validation
 * or synchronization.
 */
package com.huawei.camera2.function.velsalia.template;

import android.net.Uri;
import android.util.Log;

public class GalleryBgmLocalCache {
    private static final String TAG = "GalleryBgmLocalCache";
    private Uri pictureUri;
    private String picName;
    private String picturePath;
    /**
     * The two download flags start false and are set on their own; nothing here keeps isDownLoadOk
     * consistent with isDownLoad.
     */
    private boolean isDownLoad = false;
    private boolean isDownLoadOk = false;
    /**
     * Reached only through getMusicPath and setMusicPath.
     */
    private String filePath;
    /**
     * Reached through the MusicNameWithoutSuffix accessors, which strip nothing, so callers must
     * pass an already trimmed name.
     */
    private String contentName;
    private long musicDuration;
    private long insertTime;

    public boolean isDownLoad() {
        return isDownLoad;
    }

    public void setIsDownLoad(boolean isDownLoad) {
        this.isDownLoad = isDownLoad;
    }

    public boolean isDownLoadOk() {
        return isDownLoadOk;
    }

    public void setIsDownLoadOk(boolean isDownLoadOk) {
        this.isDownLoadOk = isDownLoadOk;
    }

    public String getMusicPath() {
        return filePath;
    }

    public void setMusicPath(String filePath) {
        this.filePath = filePath;
    }

    public String getMusicNameWithoutSuffix() {
        return contentName;
    }

    public void setMusicNameWithoutSuffix(String contentName) {
        this.contentName = contentName;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(long duration) {
        // The only setter that logs, and it stores the value unchanged with no unit or range
        // check.
        Log.d(TAG, "setMusicDuration: " + duration);
        this.musicDuration = duration;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public Uri getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(Uri pictureUri) {
        this.pictureUri = pictureUri;
    }

    /**
     * The setter and getter names differ (setPictureName, getPicName), but both use the picName
     * field.
     */
    public void setPictureName(String picName) {
        this.picName = picName;
    }

    public String getPicName() {
        return picName;
    }
}
