/*
 * Registers the twins_video_extension function with the builtin plugin register when the plugin
 * starts. start builds a function configuration that is limited to a fixed list of mode class
 * names. It wraps that configuration in a RecordVideoMode and registers it together with a plugin
 * config that names the service class and a version string.
 */
package com.huawei.camera2.function.ixdezo;

import app.ixdezo.RecordVideoMode;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * The Plugin Activator.
*/
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        // These names are the only modes passed to setSpecificSupportedMode, but the audio models
        // below map just four of them to status groups or icon positions.
        String[] specificModes = {
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
            "com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode",
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode",
        };
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.ixdezo.IxdeZoService", "1.0.0");
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("twins_video_extension")
                .setPersistType("persist_on_awhile")
                .setSpecificSupportedMode(specificModes)
                .setAttachRank(1)
                .setSupportedEntryType(48);
        // The RecordVideoMode built from the configuration is what gets registered, and the
        // PluginConfig is passed alongside it.
        RecordVideoMode recordVideoMode = new RecordVideoMode(configuration);
        builtinPluginRegister.registerFunction(recordVideoMode, config);
    }
}
