/*
 * Registers a D3dMode, keyed by its class name and a version string, with the built-in plugin
 * register when start is called.
 */
package com.huawei.camera2.mode.d3d;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * D3d mode Activator.
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        if (!CustomConfigurationUtil.isReduceD3dByDsl()) {
            PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.mode.d3d.D3dMode", "1.0.0");
            // The mode is built with a null plugin context, and this step is skipped when
            // isReduceD3dByDsl returns true.
            register.registerMode(new D3dMode(null), pluginConfig);
        }
    }
}
