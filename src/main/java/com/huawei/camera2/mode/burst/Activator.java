/*
 * Registers the burst photo mode under a fixed id and version 1.0.0 only when
 * CustomConfigurationUtil.isBurstCaptureSupported() returns true; otherwise start does nothing.
 */
package com.huawei.camera2.mode.burst;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import mode.burst.BurstPhotoMode;

/**
 * 连拍模式{@link BurstPhotoMode}
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // The mode and its config are built only inside this check, so a configuration without
        // burst support never creates a BurstPhotoMode.
        if (CustomConfigurationUtil.isBurstCaptureSupported()) {
            PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.mode.burst.BurstMode", "1.0.0");
            register.registerMode(new BurstPhotoMode(), pluginConfig);
        }
    }

}
