/*
 * Registers one SmartMelbeLorFunction, named horizon_level_extension, under a PluginConfig naming
 * the melbelor service, with entry type 48 and supported camera 2.
 */
package com.huawei.camera2.function.melbelor;

import androidx.annotation.NonNull;

import app.melbelor.SmartMelbeLorFunction;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * MelbeLorActivator
 *
 */
public class Activator implements BuiltinPluginActivator {
    private static final String VERSION = "1.0.0";

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // register horizontal level function
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.melbelor.MelbeLorService", VERSION);
        // The photo, smart zalnoria and smart beauty mode classes listed here are the only modes
        // this function is offered for.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("horizon_level_extension")
                .setSpecificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode"
                }).setSupportedEntryType(48)
                .setSupportedCamera(2);
        // start has no early return, so this registration happens on every start call.
        register.registerFunction(new SmartMelbeLorFunction(configuration), config);
    }
}
