/*
 * Registers the HDR photo mode with the built-in plugin register unconditionally, building it with
 * a null context; the mode itself decides availability later.
 */
package com.huawei.camera2.mode.hdr;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * Activator
 *
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.mode.hdr.HDRMode", "1.0.0");
        register.registerMode(new HDRMode(null), pluginConfig);
    }
}
