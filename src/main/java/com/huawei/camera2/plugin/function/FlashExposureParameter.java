/*
 * Mutable holder for four integer mode values (AE, flash, ultraviolet and front soft), built by
 * chaining setters that each return the same instance.
 */
package com.huawei.camera2.plugin.function;

/**
 * parameters of SeleteCaptureMode management
 * <br>SeleteCaptureMode管理的参数
 */
public class FlashExposureParameter {
    private int aeMode;
    private int flashMode;
    private int ultravioletMode;
    private int frontSoftMode;

    public int getAeMode() {
        return aeMode;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public int getFrontSoftMode() {
        return frontSoftMode;
    }

    public int getUltravioletMode() {
        return ultravioletMode;
    }

    /**
     * get a parameters of SeleteCaptureMode management
     * 初始化SeleteCaptureMode管理参数
     *
     * @return SeleteCaptureMode management
     */
    public FlashExposureParameter init() {
        // Sets all four modes to -1, which differs from the 0 each field holds on a new instance.
        // For example, new FlashExposureParameter().init().setFlashMode(2) leaves flashMode at 2
        // and the other three at -1.
        aeMode = -1;
        flashMode = -1;
        ultravioletMode = -1;
        frontSoftMode = -1;
        return this;
    }

    public FlashExposureParameter setAeMode(int aeMode) {
        this.aeMode = aeMode;
        return this;
    }

    public FlashExposureParameter setFlashMode(int flashMode) {
        this.flashMode = flashMode;
        return this;
    }

    public FlashExposureParameter setFrontSoftMode(int frontSoftMode) {
        this.frontSoftMode = frontSoftMode;
        return this;
    }

    public FlashExposureParameter setUltravioletMode(int ultravioletMode) {
        this.ultravioletMode = ultravioletMode;
        return this;
    }
}
