/*
 * Registers the photo mode with the mode framework through the supplied register, and adds the
 * video mode only when mono video is supported; a lite configuration registers nothing.
 */
package com.huawei.camera2.mode.dalledex;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import dalledex.DalleDexPhotoMode;
import dalledex.DalleDexVideoMode;

/**
 * To register modes into the mode framework
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // This early return skips every registration, so neither mode is offered on a lite
        // configuration.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        PluginConfig dalleDex = new PluginConfig("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                "1.0.0");
        register.registerMode(new DalleDexPhotoMode(), dalleDex);
        // Video registration depends on this check alone, while the photo mode above is registered
        // whenever the lite check passes.
        if (CameraUtil.isMonoVideoSupport()) {
            PluginConfig dalleDexVideo = new PluginConfig(
                    "com.huawei.camera2.mode.dalledex.DalleDexVideoMode", "1.0.0");
            register.registerMode(new DalleDexVideoMode(), dalleDexVideo);
        }
    }
}
