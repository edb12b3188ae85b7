/*
 * Registers three modes: beauty, smart beauty and portrait movie. Each is registered with a config
 * keyed by its class name. Unlike the artist filter activator, registration here is unconditional.
 */
package com.huawei.camera2.mode.beauty;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig beautyConfig = new PluginConfig(BeautyMode.class.getName(), "1.0.0");
        register.registerMode(new BeautyMode(null), beautyConfig);
        PluginConfig smartBeautyConfig = new PluginConfig(SmartBeautyMode.class.getName(), "1.0.0");
        register.registerMode(new SmartBeautyMode(null), smartBeautyConfig);
        PluginConfig portraitMovieConfig = new PluginConfig(PortraitMovieMode.class.getName(), "1.0.0");
        register.registerMode(new PortraitMovieMode(null), portraitMovieConfig);
    }
}
