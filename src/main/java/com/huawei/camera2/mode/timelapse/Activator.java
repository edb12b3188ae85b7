/*
 * Registers the time-lapse video mode with the built-in plugin register at startup, pairing it
 * with a plugin config keyed by the mode's full class-name string.
 */
package com.huawei.camera2.mode.timelapse;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.Util;

/**
 * TimeLapseMode activator.
 * </br>This mode is not registered on MTK platform.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        if (!Util.isMtkPlatform()) {
            PluginConfig modePluginConfig = new PluginConfig("com.huawei.camera2.mode.timelapse.TimeLapseMode", "1.0.0");
            // The null bundle context is passed unchanged to the CaptureMode superclass
            // constructor.
            TimeLapseMode timeLapseMode = new TimeLapseMode(null);
            register.registerMode(timeLapseMode, modePluginConfig);
        }
    }
}
