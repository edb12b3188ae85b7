/*
 * When the plugin starts, registers a NorraToBeautyMode built with a null context, under its class
 * name and version 1.0.0.
 */
package com.huawei.camera2.mode.smartcapturebeauty;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * Activator of NorraToBeauty.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister pluginRegister) {
        PluginConfig config = new PluginConfig(NorraToBeautyMode.class.getName(), "1.0.0");
        pluginRegister.registerMode(new NorraToBeautyMode(null), config);
    }
}
