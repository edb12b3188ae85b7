/*
 * Registers BackPanoramaMode only when CustomConfigurationUtil.isFoldDispProduct() is false, then
 * starts the front panorama Activator with the same register in every case, so one entry point
 * brings up both panorama modes.
 */
package com.huawei.camera2.mode.panorama.back;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

/**
 * Panorama Activator.
 * <br> BackPanoramaMode is a mode
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister context) {
        if (!CustomConfigurationUtil.isFoldDispProduct()) {
            PluginConfig backConfig = new PluginConfig(BackPanoramaMode.class.getName(), "1.0.0");
            context.registerMode(new BackPanoramaMode(null), backConfig);
        }
        new com.huawei.camera2.mode.panorama.front.Activator().start(context);
    }
}
