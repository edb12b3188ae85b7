/*
 * Holds the settings for one video recording: the camcorder profile, limits on duration and file
 * size, and where and how the output is written.
 */
package com.huawei.camera2.storageservice;

import android.location.Location;
import android.media.CamcorderProfile;

import java.io.FileDescriptor;

public class RecorderParams {
    private CamcorderProfile profile;
    private Location location;
    /**
     * Stays 0 until setMaxDuration is called.
     */
    private int maxDuration;
    private long maxSize;
    private FileDescriptor outFd;
    private String outFile;
    private boolean isSaveInternal;

    public CamcorderProfile getProfile() {
        return this.profile;
    }

    public void setProfile(CamcorderProfile profile) {
        this.profile = profile;
    }

    public Location getLocation() {
        return this.location;
    }

    public int getMaxDuration() {
        return this.maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public long getMaxSize() {
        return this.maxSize;
    }

    public FileDescriptor getOutFd() {
        return this.outFd;
    }

    public String getOutFile() {
        return this.outFile;
    }

    public boolean isSaveInternal() {
        return this.isSaveInternal;
    }

    /**
     * Sets the output descriptor, path, size limit, internal-storage flag and location in one
     * call; location has no separate setter, so this is its only way in.
     */
    public void setStorageRelatedParameters(FileDescriptor fd, String filepath, long maxFileSize, boolean isSaveInternal,
            Location location) {
        this.outFd = fd;
        this.outFile = filepath;
        this.maxSize = maxFileSize;
        this.isSaveInternal = isSaveInternal;
        this.location = location;
    }
}
