/*
 * Registers a front panorama mode, built with a null argument, under its class name and version
 * 1.0.0.
 */
package com.huawei.camera2.mode.panorama.front;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Util;

/**
 * Panorama mode plugin activator
 */
public class Activator implements BuiltinPluginActivator {

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        // If either check returns true, nothing is registered.
        if (Util.isMtkPlatform() || CustomConfigurationUtil.isFoldDispProduct()) {
            return;
        }
        PluginConfig config = new PluginConfig(FrontPanoramaMode.class.getName(), "1.0.0");
        register.registerMode(new FrontPanoramaMode(null), config);
    }
}
