/*
 * Registers the filter effect mode as a built-in plugin, but only when the custom configuration
 * reports filter effects as supported; otherwise nothing is registered.
 */
package com.huawei.camera2.mode.filtereffect;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        if(CustomConfigurationUtilHelper.isFilterEffectSupported()) {
            // The config pairs the mode's class name with version 1.0.0.
            PluginConfig modeConfig = new PluginConfig(FilterEffectMode.class.getName(),
            "1.0.0");
            // The mode is built with a null context.
            FilterEffectMode lowLightMode = new FilterEffectMode(null);
            register.registerMode(lowLightMode, modeConfig);
        }
    }
}
