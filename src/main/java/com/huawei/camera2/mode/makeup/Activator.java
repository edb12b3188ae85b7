/*
 * Registers the makeup photo mode with the built-in plugin registry. The config is keyed by the
 * mode's class name and a version string.
 */
package com.huawei.camera2.mode.makeup;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig mConfig = new PluginConfig(MakeUpMode.class.getName(), "1.0.0");
        register.registerMode(new MakeUpMode(null), mConfig);
    }
}
