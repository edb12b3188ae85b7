/*
 * Registers WBIxdeZoMode with the plugin registry, unconditionally, under its class name and
 * version 1.0.0, constructing it with a null context.
 */
package com.huawei.camera2.mode.wbtwinsvideo;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(final BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig(WBIxdeZoMode.class.getName(), "1.0.0");
        register.registerMode(new WBIxdeZoMode(null), pluginConfig);
    }
}
