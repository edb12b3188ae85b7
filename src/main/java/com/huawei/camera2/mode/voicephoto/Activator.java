/*
 * Registers one VoicePhotoMode instance with the builtin plugin register when the plugin starts,
 * keyed by the mode's class name.
 */
package com.huawei.camera2.mode.voicephoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * To activate Voice Photo Mode.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister pluginRegister) {
        // The config pairs the mode's fully qualified class name with a fixed version string, and
        // the register receives both with the mode.
        PluginConfig pluginConfig = new PluginConfig(VoicePhotoMode.class.getName(), "1.0.0");
        VoicePhotoMode voicephoto = new VoicePhotoMode(null);
        pluginRegister.registerMode(voicephoto, pluginConfig);
    }
}
