/*
 * Pairs a resolution string with two bitrate values under the 265 and 264 names, storing any value
 * as given without checks.
 */
package com.huawei.camera2.function.resolution.uiservice;

/**
 * resolution and bitrate config
 */
public class VideoResolutionBitRateConfig {
    private int bitrate265;
    private int bitrate264;
    private String resolution;

    /**
     * Argument order is resolution, then the 265 bitrate, then the 264 bitrate; swapping the two
     * ints compiles but silently mixes them up.
     */
    public VideoResolutionBitRateConfig(String resolution, int bitrate265, int bitrate264) {
        this.resolution = resolution;
        this.bitrate265 = bitrate265;
        this.bitrate264 = bitrate264;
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

    public void setBitrate264(int bitrate264) {
        this.bitrate264 = bitrate264;
    }

    public void setBitrate265(int bitrate265) {
        this.bitrate265 = bitrate265;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
