/*
 * Registers the light painting plug-in with the built-in plug-in register: two capture modes, the
 * entry function and the flash function. On MTK platforms nothing is registered.
 */
package com.huawei.camera2.mode.lightpainting;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.Util;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator implements BuiltinPluginActivator {
    /**
     * Registers the light painting modes on non-MTK platforms.
     */
    public void start(BuiltinPluginRegister register) {
        if(!Util.isMtkPlatform()){
            // Each mode is paired with a config made from its class name and the version string
            // "1.0.0". Both modes are built with a null argument here.
            PluginConfig config = new PluginConfig(LightPaintingMode.class.getName(), "1.0.0");
            register.registerMode(new LightPaintingMode(null), config);

            PluginConfig configSmart = new PluginConfig(SmartLightPaintingMode.class.getName(), "1.0.0");
            register.registerMode(new SmartLightPaintingMode(null), configSmart);
            register.registerFunction(new LightPaintingModesEntryFunction());
            register.registerFunction(new LightPaintingFlashFunction());
        }
    }
}
