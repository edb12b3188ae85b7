/*
 * Registers the intelligence-scene function with the builtin plugin register when the plugin
 * starts, under its own plugin id and version. Its function configuration keeps the setting
 * forever and limits it to three named capture modes.
 */
package com.huawei.camera2.function.intelligencescene;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

import app.intelligence.IntelligenceSceneExtension;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.intelligencescene", "1.0.0");
        // Only the photo, aperture photo and beauty modes listed here get the function, and the
        // extension is built around this configuration.
        FunctionConfiguration obtain = FunctionConfiguration.newInstance().setName("intelligence_scene").setPersistType("persist_forever").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", "com.huawei.camera2.mode.beauty.BeautyMode"}).setSupportedCamera(2);
        builtinPluginRegister.registerFunction(new IntelligenceSceneExtension(obtain), config);
    }
}
