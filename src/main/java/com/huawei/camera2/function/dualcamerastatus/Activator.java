/*
 * Registers a dual-camera status function when the built-in plugin starts. It builds a service
 * config, collects the modes the function applies to, and hands a function configuration built
 * from those modes to the register along with the config.
 */
package com.huawei.camera2.function.dualcamerastatus;

import camera.dualcamera.DualCameraStatusFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * To update component status for dual camera mode.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.dualcamerastatus.DualCameraStatusService", "1.0.0");
        // Mode strings are passed exactly as written, so each must match the mode identifier the
        // framework compares against, spelling included.
        String[] supportDualCameraMode = new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                                                      "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                                                      "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                                                      "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                                                      "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                                                      "com.huawei.camera2.mode.beauty.BeautyMode",
                                                      "com.huawei.camera2.mode.beauty.SmartBeautyMode"};
        // Unlike the other two activators, only a name and the mode list are set here; no entry
        // type or supported camera value is configured.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                                                                   .setName("dual_camera_status_extension")
                                                                   .setSpecificSupportedMode(supportDualCameraMode);
        // The DualCameraStatusFunction receives the configuration, and the register receives it
        // together with the service config.
        register.registerFunction(new DualCameraStatusFunction(configuration), config);
    }
}
