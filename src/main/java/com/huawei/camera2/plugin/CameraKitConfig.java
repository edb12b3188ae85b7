package com.huawei.camera2.plugin;

/**
 * The config for HwCameraKit. The version is shown here.
 */

public class CameraKitConfig {
    public static final String VERSION = "8.0.1.301";
    private CameraKitConfig() {
    }
}
