package com.huawei.camera2.function.resolution.uiservice;

/**
 * resolution and bitrate config
 */
public class VideoResolutionBitRateConfig {
    private int bitrate265;
    private int bitrate264;
    private String resolution;

    /**
     * Argument order is resolution, H.265 bitrate, then H.264 bitrate, which is the reverse of the
     * getter order, so swapping the ints silently mixes the codecs.
     */
    public VideoResolutionBitRateConfig(String str, int i, int i2) {
        this.resolution = str;
        this.bitrate265 = i;
        this.bitrate264 = i2;
    }

    public int getBitrate264() {
        return this.bitrate264;
    }

    public int getBitrate265() {
        return this.bitrate265;
    }

    public String getResolution() {
        return this.resolution;
    }

    public void setBitrate264(int i) {
        this.bitrate264 = i;
    }

    public void setBitrate265(int i) {
        this.bitrate265 = i;
    }

    public void setResolution(String str) {
        this.resolution = str;
    }
}
