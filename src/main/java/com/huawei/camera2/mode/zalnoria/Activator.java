/*
 * Registers two night-capture modes, ZalnoRiaMode and SmartZalnoRiaMode. Each is built with a null
 * context and gets its own PluginConfig at version "1.0.0".
 */
package com.huawei.camera2.mode.zalnoria;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * Super night plugin configuration.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister registerApi) {
        // Registration is skipped only on a lite build where both disaleLiteCameraFeature and
        // enableNightModeInEmuiLite are false. In every other case both modes are registered
        // together.
        if (!CustomConfigurationUtil.isEmuiLite() || CustomConfigurationUtil.disaleLiteCameraFeature()
                || AppUtil.enableNightModeInEmuiLite()) {
            PluginConfig config = new PluginConfig(ZalnoRiaMode.class.getName(), "1.0.0");
            registerApi.registerMode(new ZalnoRiaMode(null), config);
            config = new PluginConfig(SmartZalnoRiaMode.class.getName(), "1.0.0");
            registerApi.registerMode(new SmartZalnoRiaMode(null), config);
        }
    }
}
