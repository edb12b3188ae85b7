/*
 * Registers two functions, HotIsoSettleFunction and OverTempSwitchFunction, under one plugin
 * configuration. The first is limited to photo mode and camera value 2; the second covers four
 * video-type modes. Neither configuration sets a persist type.
 */
package com.huawei.camera2.function.overhot;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import thermal.HotIsoSettleFunction;
import thermal.OverTempSwitchFunction;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // Plugin information
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.overhot.OverHotService", "1.0.0");

        // Register Photo mode function
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .setName("over_hot_extension")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode"})
                .setSupportedCamera(2);
        // The photo function is registered before the variable is rebuilt for video, so each
        // function keeps its own configuration object.
        register.registerFunction(new HotIsoSettleFunction(functionConfiguration), pluginConfig);

        // Register Video mode function
        functionConfiguration = FunctionConfiguration.newInstance()
                .setName("video_over_hot_extension")
                .setSpecificSupportedMode(new String[] {
                        "com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.provideo.ProVideoMode",
                        "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                        "com.huawei.camera2.mode.dalledex.DalleDexVideoMode"
                });
        // Unlike the photo configuration, this one never calls setSupportedCamera, so its camera
        // setting is whatever the builder leaves by default.
        register.registerFunction(new OverTempSwitchFunction(functionConfiguration), pluginConfig);
    }
}
