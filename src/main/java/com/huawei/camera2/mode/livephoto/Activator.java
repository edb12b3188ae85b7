/*
 * Registers LivePhotoMode with the builtin plugin register, under a plugin config naming that mode
 * class and version 1.0.0.
 */
package com.huawei.camera2.mode.livephoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig mPluginCfg;
        mPluginCfg = new PluginConfig("com.huawei.camera2.mode.livephoto.LivePhotoMode", "1.0.0");
        register.registerMode(new LivePhotoMode(null), mPluginCfg);

    }
}
