/*
 * Registers the pro photo mode under its class name with version 1.0.0, then starts the pro video
 * activator on the same register, so both modes are registered together.
 */
package com.huawei.camera2.mode.prophoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * activator for pro photo plugin
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.prophoto.ProPhotoMode", "1.0.0");
        register.registerMode(new ProPhotoMode(null), config);
        new com.huawei.camera2.mode.provideo.Activator().start(register);
    }
}
