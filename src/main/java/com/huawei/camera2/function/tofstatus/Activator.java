/*
 * Registers the tof status function as a built-in plugin unless the device reports a lite
 * configuration. start builds a plugin config and limits the function to seven named modes. It
 * then registers a TofStatusFunction built from that configuration.
 */
package com.huawei.camera2.function.tofstatus;

import camera.tips.TofStatusFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * Tof status service activator.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        // On a lite configuration start returns before anything is built, so the function is never
        // registered there.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.tofstatus.TOFStatusService",
                "1.0.0");
        // Only these modes are passed to setSpecificSupportedMode. Each entry is a fully qualified
        // class name string, so renaming a mode class means updating its entry here.
        String[] tofStatusSupportedModeName = {
                "com.huawei.camera2.mode.photo.PhotoMode",
                "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                "com.huawei.camera2.mode.beauty.BeautyMode",
                "com.huawei.camera2.mode.beauty.SmartBeautyMode"
        };
        FunctionConfiguration configuration = FunctionConfiguration
                .newInstance()
                .setName("tof_status_extension")
                .setSpecificSupportedMode(tofStatusSupportedModeName);
        // The function and its plugin config are registered together in one call, once the
        // configuration is complete.
        builtinPluginRegister.registerFunction(new TofStatusFunction(configuration), pluginConfig);
    }
}
