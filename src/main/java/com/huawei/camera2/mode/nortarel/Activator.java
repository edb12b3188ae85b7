/*
 * Registers NortaRelMode with version 1.0.0 when CustomConfigurationUtil.isNortaRelSupported()
 * returns true, and does nothing otherwise.
 */
package com.huawei.camera2.mode.nortarel;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import app.nortarel.NortaRelMode;

/**
 * Beauty video mode activator
 */

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        if (CustomConfigurationUtil.isNortaRelSupported()) {
            // Unlike the ids in the other activators, this id is a bare name with no package
            // prefix.
            PluginConfig config = new PluginConfig("NortaRelMode", "1.0.0");
            register.registerMode(new NortaRelMode(), config);
        }
    }
}
