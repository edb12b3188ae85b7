/*
 * Registers the filter-effect video mode with the built-in plugin register, but only when the
 * device configuration reports filter effects as supported.
 */
package com.huawei.camera2.mode.filtereffectvideo;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        if (CustomConfigurationUtilHelper.isFilterEffectSupported()) {
            // The mode is built with a null context; its pluginContext is not read until init
            // runs.
            PluginConfig config = new PluginConfig("com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode",
                    "1.0.0");
            register.registerMode(new FilterEffectVideoMode(null), config);
        }
    }

}
