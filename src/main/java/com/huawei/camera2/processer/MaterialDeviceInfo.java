package com.huawei.camera2.processer;

/**
 * Material selection constants shared by the material engines.
 */
public final class MaterialDeviceInfo {
    /**
     * Index of the material selected by default: the first one.
     */
    public static final int DEFAULT_INDEX = 0;

    private MaterialDeviceInfo() {
    }
}
