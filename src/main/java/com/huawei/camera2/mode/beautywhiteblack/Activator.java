/*
 * Registers BeautyWhiteBlackPhotoMode under a fixed id and version 1.0.0, unless
 * CustomConfigurationUtil.isEmuiLite() returns true, in which case start does nothing.
 */
package com.huawei.camera2.mode.beautywhiteblack;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import app.mode.beautywhiteblack.BeautyWhiteBlackPhotoMode;

/**
 * Activator
 *
 */

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }
        // The id is a literal string, not derived from the mode's class, so renaming
        // BeautyWhiteBlackPhotoMode does not change the id it is registered under.
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode", "1.0.0");
        register.registerMode(new BeautyWhiteBlackPhotoMode(), config);
    }
}
