/*
 * Registers the pro video mode when the built-in plugin starts: one ProVideoMode, built with a
 * null context, is handed to the register with a config keyed by its class name at version 1.0.0.
 */
package com.huawei.camera2.mode.provideo;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator  {

    @Override
    public void start(BuiltinPluginRegister context) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.provideo.ProVideoMode", "1.0.0");
        // The single instance is created with no bundle context and passed straight to
        // registerMode below.
        ProVideoMode proVideoMode = new ProVideoMode(null);
        context.registerMode(proVideoMode, config);
    }
}
