/*
 * Registers the slow motion mode with the built-in plugin register when start is called, under the
 * mode's class name and version 1.0.0, with no bundle context.
 */
package com.huawei.camera2.mode.slowmotion;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * SlowMotionMode Activator
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.slowmotion.SlowMotionMode", "1.0.0");
        register.registerMode(new SlowMotionMode(null), config);
    }
}
