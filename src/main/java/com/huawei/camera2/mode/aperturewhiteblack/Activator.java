/*
 * Registers the aperture white-black photo mode with the built-in plugin register, under a fixed
 * id and version 1.0.0. Registration is skipped entirely when CustomConfigurationUtil.isEmuiLite()
 * returns true.
 */
package com.huawei.camera2.mode.aperturewhiteblack;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import photo.mode.ApertureWhiteBlackMode;

/**
 * Activator
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // The early return leaves the register untouched, and no config or mode instance is
        // created.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        PluginConfig config = new PluginConfig("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                "1.0.0");
        register.registerMode(new ApertureWhiteBlackMode(), config);
    }
}
