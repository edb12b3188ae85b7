/*
 * Registers the smart capture photo mode with the built-in plugin register when the plugin starts,
 * keyed by the mode's class name with version 1.0.0.
 */
package com.huawei.camera2.mode.smartcapturephoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * NorraTo
 */
public class Activator implements BuiltinPluginActivator
{
    @Override
    public void start(BuiltinPluginRegister register)
    {
        PluginConfig config = new PluginConfig(NorraToPhotoMode.class.getName(), "1.0.0");
        register.registerMode(new NorraToPhotoMode(null), config);
    }
}
