/*
 * Registers the panorama 3D mode at plugin start. On fold-display products nothing is registered,
 * so the mode is never offered there.
 */
package com.huawei.camera2.mode.panorama3d;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * activator for panorama 3D plugin
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        if (!CustomConfigurationUtil.isFoldDispProduct()) {
            PluginConfig config = new PluginConfig(Panorama3DMode.class.getName(), "1.0.0");
            // The mode instance is built with a null context, and its config uses the mode's class
            // name as the plugin name.
            register.registerMode(new Panorama3DMode(null), config);
        }
    }
}
