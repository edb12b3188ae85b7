/*
 * Registers a collaborate-recommend function with the built-in plugin register when the plugin
 * starts. It pairs a service config with a function configuration limited to the photo, video and
 * beauty mode strings.
 */
package com.huawei.camera2.function.collaboraterecommend;

import app.collaborate.CollaborateRecommendFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * Class for declaring CollaborateRecommendFunction
 */
public class Activator implements BuiltinPluginActivator {
    /**
     * Version string passed as the second PluginConfig argument, where the other activators pass
     * the same literal inline.
     */
    private static final String configString = "1.0.0";

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.collaboraterecommend.CollaborateRecommendService", configString);
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("collaborate_recommend_extension")
                .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                    "com.huawei.camera2.mode.video.VideoMode",
                    "com.huawei.camera2.mode.beauty.BeautyMode"})
                .setSupportedEntryType(48)
                .setSupportedCamera(2);
        // The function is built around the configuration above, and the register receives it
        // together with the service config.
        register.registerFunction(new CollaborateRecommendFunction(configuration), config);
    }
}
