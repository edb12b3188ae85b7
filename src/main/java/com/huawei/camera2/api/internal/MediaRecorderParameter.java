package com.huawei.camera2.api.internal;

import android.location.Location;

import java.io.FileDescriptor;

/**
 * Plain holder of the settings a media recorder needs for one recording; no values are checked.
 */
public class MediaRecorderParameter {
    /**
     * out file path.
     */
    private String outFile;
    /**
     * Alternative output target to outFile; which one is used is left to the caller.
     */
    private FileDescriptor outFileDescriptor;

    /**
     * Location recorded for the video; may stay null when none is set.
     */
    private Location location;

    /**
     * whether the video is saved to internal sdcard,if not true is saved external
     * sdcard.
     */
    private boolean isSaveInternal;

    /**
     * max video duration.
     */
    private int maxDuration;

    /**
     * Maximum output size; zero when never set.
     */
    private long maxSize;

    /**
     * @return location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * mediaRecorder's maxDuration.
     * @return maxDuration
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * return mediaRecorder's out file.
     * @return mediaRecorder's out file
     */
    public String getOutFile() {
        return outFile;
    }

    /**
     * file descriptor mediaRecorder's out file.
     * @return file descriptor of mediaRecorder's out file
     */
    public FileDescriptor getOutFileDescriptor() {
        return outFileDescriptor;
    }

    /**
     * check if the video is save to internal storage.
     * @return true if the video is saved to internal storage
     */
    public boolean isSaveInternal() {
        return isSaveInternal;
    }

    /**
     * set location.
     * @param l location
     *
     */
    public void setLocation(Location l) {
        this.location = l;
    }

    /**
     * set MaxDuration.
     * @param maxDuration MaxDuration
     *
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Stored as given, with no range check on zero or negative values.
     */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * set the recorder out file.
     * @param outFile the recorder out file
     *
     */
    public void setOutFile(String outFile) {
        this.outFile = outFile;
    }

    /**
     * set out file descriptor.
     *
     * @param outFileDescriptor outputFileDescriptor
     */
    public void setOutFileDescriptor(FileDescriptor outFileDescriptor) {
        this.outFileDescriptor = outFileDescriptor;
    }

    /**
     * set flag ,whether isSaveInternal.
     * @param b isSaveInternal,whether is save internal card
     *
     */
    public void setSaveInternal(boolean b) {
        // Overwrites the storage choice; false by default, meaning external storage.
        this.isSaveInternal = b;
    }
}
