/*
 * Carries the attributes of a capture whose URI is to be prepared: size, save path, title, mode,
 * location and burst tag. It is built by chaining setters, because each setter returns this.
 * Fields keep Java defaults (0, false, null) until set, and the object checks nothing itself.
 */
package com.huawei.camera2.storageservice;

import android.location.Location;

public class PendingProcessThumbnail {
    private int width;
    private int height;
    private String savePath;
    private long dataTaken;
    private boolean isBurst;
    private String burstPhotoTag;
    /**
     * Kept as a String rather than a boolean and passed through exactly as given.
     */
    private String isInDocRecog;
    private String title;
    private String modeName;
    private Location location;

    /**
     * Each setter stores the value and returns this, so calls chain like new
     * PendingProcessThumbnail().setWidth(4000).setHeight(3000).
     */
    public PendingProcessThumbnail setWidth(int width) {
        this.width = width;
        return this;
    }

    public PendingProcessThumbnail setHeight(int height) {
        this.height = height;
        return this;
    }

    public PendingProcessThumbnail setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public PendingProcessThumbnail setDataTaken(long dataTaken) {
        this.dataTaken = dataTaken;
        return this;
    }

    public PendingProcessThumbnail setIsBurst(boolean isBurst) {
        this.isBurst = isBurst;
        return this;
    }

    public PendingProcessThumbnail setBurstPhotoTag(String burstPhotoTag) {
        this.burstPhotoTag = burstPhotoTag;
        return this;
    }

    public PendingProcessThumbnail setIsInDocRecog(String isInDocRecog) {
        this.isInDocRecog = isInDocRecog;
        return this;
    }

    public PendingProcessThumbnail setTitle(String title) {
        this.title = title;
        return this;
    }

    public PendingProcessThumbnail setModeName(String modeName) {
        this.modeName = modeName;
        return this;
    }

    public PendingProcessThumbnail setLocation(Location location) {
        this.location = location;
        return this;
    }

    public long getDataTaken() {
        return dataTaken;
    }

    /**
     * Reports the flag stored by setIsBurst; false unless it was set.
     */
    public boolean isBurst() {
        return isBurst;
    }

    public String getBurstPhotoTag() {
        return burstPhotoTag;
    }

    public int getHeight() {
        return height;
    }

    public String getIsInDocRecog() {
        return isInDocRecog;
    }

    public Location getLocation() {
        return location;
    }

    public String getModeName() {
        return modeName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }
}
