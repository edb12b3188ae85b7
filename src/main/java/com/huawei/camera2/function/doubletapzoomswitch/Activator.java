/*
 * Registers a zoom-switch function for three round modes when the built-in plugin starts. It pairs
 * a service config with a function configuration carrying a name, a supported camera value and the
 * mode list.
 */
package com.huawei.camera2.function.doubletapzoomswitch;

import app.zoom.ZoomSwitchFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

/**
 * entry class
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.doubletapzoomswitch.DoubleTapZoomSwitchService", "1.0.0");
        // The trailing comma after the last mode string is legal in a Java array initializer and
        // adds no extra element, so the array holds exactly three modes.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("switch_zoom_and_touch_capture_function")
                .setSupportedCamera(2)
                .setSpecificSupportedMode(new String[]{
                    "com.huawei.camera2.mode.round.RoundPhotoMode",
                    "com.huawei.camera2.mode.round.RoundVideoMode",
                    "com.huawei.camera2.mode.round.RoundPortraitMode",
                });
        register.registerFunction(new ZoomSwitchFunction(configuration), config);
    }
}
