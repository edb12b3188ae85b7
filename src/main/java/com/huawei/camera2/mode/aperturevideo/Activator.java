/*
 * Registers one aperture video mode instance with the built-in plugin register when the plugin
 * starts, under a config named by that mode's class name with version "1.0.0".
 */
package com.huawei.camera2.mode.aperturevideo;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig(
                ApertureVideoMode.class.getName(), "1.0.0");

        ApertureVideoMode mode = new ApertureVideoMode(null);

        register.registerMode(mode, pluginConfig);
    }

}
