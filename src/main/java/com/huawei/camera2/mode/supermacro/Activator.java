/*
 * Registers the Super Macro mode at startup: a SuperMacroMode built with a null context is paired
 * with a PluginConfig that holds its class name and version "1.0.0".
 */
package com.huawei.camera2.mode.supermacro;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * Bundle activator for Super Macro mode.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister registerApi) {
        PluginConfig config = new PluginConfig(SuperMacroMode.class.getName(), "1.0.0");
        registerApi.registerMode(new SuperMacroMode(null), config);
    }
}
