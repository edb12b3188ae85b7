/*
 * Registers two aperture photo modes, the plain one and the smart variant, each under a plugin
 * config keyed by its class name, and then starts the aperture video activator with the same
 * register. None of this runs when Util.isMtkPlatform() is true.
 */
package com.huawei.camera2.mode.aperturephoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.Util;

/**
 * Plugin activator, registers aperture photo modes.
 */
@SuppressWarnings("unused")
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        if (!Util.isMtkPlatform()){
            PluginConfig photoConfig = new PluginConfig(AperturePhotoMode.class.getName(), "1.0.0");
            register.registerMode(new AperturePhotoMode(null), photoConfig);
            PluginConfig smartConfig = new PluginConfig(SmartAperturePhotoMode.class.getName(), "1.0.0");
            register.registerMode(new SmartAperturePhotoMode(null), smartConfig);
            // The video activator is started inside the platform check, so it is skipped together
            // with the photo modes.
            new com.huawei.camera2.mode.aperturevideo.Activator().start(register);
        }
    }
}
