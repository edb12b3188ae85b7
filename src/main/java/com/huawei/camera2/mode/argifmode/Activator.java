/*
 * Plugin activator whose start method receives the builtin plugin register and returns without
 * registering anything.
 */
package com.huawei.camera2.mode.argifmode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;

/**
 * activator of ArGifMode
 *
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister pluginRegister) {
    }
}
