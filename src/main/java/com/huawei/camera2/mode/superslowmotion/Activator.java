package com.huawei.camera2.mode.superslowmotion;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * Registers the super slow motion mode as a builtin plugin.
 */

public class Activator implements BuiltinPluginActivator {

    /**
     * Register super slow motion mode into {@link BuiltinPluginRegister}.
     *
     * @param register defined registry
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        // The plugin is registered under the mode's class name at version "1.0.0".
        PluginConfig config = new PluginConfig(SuperSlowMotionMode.class.getName(), "1.0.0");
        // The mode is built here with a null argument and the same instance is handed to the
        // registry.
        SuperSlowMotionMode maker = new SuperSlowMotionMode(null);
        register.registerMode(maker, config);
    }
}
