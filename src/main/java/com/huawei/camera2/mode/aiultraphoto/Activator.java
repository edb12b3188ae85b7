/*
 * Registers one AIUltraPhotoMode, built with a null context, as a built-in mode under the same
 * name string its init sets.
 */
package com.huawei.camera2.mode.aiultraphoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister builtinPluginRegister) {
        builtinPluginRegister.registerMode(new AIUltraPhotoMode(null), new PluginConfig("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode", "1.0.0"));
    }
}
