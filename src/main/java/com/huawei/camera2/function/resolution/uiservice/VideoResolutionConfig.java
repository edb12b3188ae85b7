/*
 * Holds one resolution and frame rate tied to a facing, mode id and lens; with no setters, the
 * fields keep their constructor values.
 */
package com.huawei.camera2.function.resolution.uiservice;

/**
 * Video resolution config for a facing, mode, lens and frame rate.
 */
public class VideoResolutionConfig {
    private String facing;
    private String framerate;
    private String lens;
    private String modeId;
    private String resolution;

    /**
     * All five parameters are strings, taken in facing, mode, lens, resolution, frame-rate order,
     * so a misordered call still compiles.
     */
    public VideoResolutionConfig(String facing, String modeId, String lens, String resolution, String framerate) {
        this.facing = facing;
        this.modeId = modeId;
        this.lens = lens;
        this.resolution = resolution;
        this.framerate = framerate;
    }

    public String getFacing() {
        return this.facing;
    }

    public String getFramerate() {
        return this.framerate;
    }

    public String getLens() {
        return this.lens;
    }

    public String getModeId() {
        return this.modeId;
    }

    public String getResolution() {
        return this.resolution;
    }
}
