/*
 * Registers the smart-capture function with the built-in plugin registry under one plugin config.
 * Two AiCameraExtension instances are registered, both named "ai_camera" and built with a null
 * context, differing only in supported camera and modes.
 */
package com.huawei.camera2.function.smartcapturescene;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.functionbase.FunctionBase;

public class CoreActivator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister registry) {
        // Both registrations share this plugin name and version.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.smartcapturescene", "1.0.0");

        // Supported camera 1, in PhotoMode and BeautyMode.
        FunctionConfiguration backCameraConfiguration = FunctionConfiguration.newInstance()
                .setName("ai_camera")
                .setSpecificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.beauty.BeautyMode" })
                .setSupportedCamera(1);
        FunctionBase backCameraFunction = new AiCameraExtension(null, backCameraConfiguration);
        registry.registerFunction(backCameraFunction, pluginConfig);

        // Supported camera 2, in PhotoMode only.
        FunctionConfiguration frontCameraConfiguration = FunctionConfiguration.newInstance()
                .setName("ai_camera")
                .setSpecificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode" })
                .setSupportedCamera(2);
        FunctionBase frontCameraFunction = new AiCameraExtension(null, frontCameraConfiguration);
        registry.registerFunction(frontCameraFunction, pluginConfig);
    }
}
