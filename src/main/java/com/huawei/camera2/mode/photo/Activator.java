/*
 * Registers PhotoMode unconditionally, with no configuration check, using the mode's fully
 * qualified class name as its id and version 1.0.0.
 */
package com.huawei.camera2.mode.photo;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * custom bundle activator. 包含拍照模式{@link PhotoMode}的插件
 *
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // Deriving the id from PhotoMode.class keeps it in step with the class if it is renamed or
        // moved.
        PluginConfig pluginConfig = new PluginConfig(PhotoMode.class.getName(), "1.0.0");
        register.registerMode(new PhotoMode(null), pluginConfig);
    }
}
