/*
 * Registers a zoom extension function with the built-in plugin register when the plugin starts.
 * The start method pairs a plugin config, which names the service class and its version, with a
 * function configuration, wraps that configuration in a ZoomExtensionFunction, and registers both
 * together.
 */
package com.huawei.camera2.function.superzoom;

import app.zoom2.ZoomExtensionFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * Function/Extension registration configuration.
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        PluginConfig builtinPluginConfig = new PluginConfig("com.huawei.camera2.function.superzoom.SuperZoomService",
                "1.0.0");
        // The specific mode list limits the function to exactly the photo and white-black mode
        // classes named here.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .setName("sigle_capture_superzoom_extension")
                .setSupportedCamera(2)
                .setSpecificSupportedMode(new String[] {
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.whiteblack.WhiteBlackMode"
                });
        ZoomExtensionFunction zoomExtensionFunction = new ZoomExtensionFunction(functionConfiguration);
        // The register receives the function together with its plugin config in a single call.
        builtinPluginRegister.registerFunction(zoomExtensionFunction, builtinPluginConfig);
    }
}
