package com.huawei.camera2.mode.video;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;

/**
 * The class is used for video mode.
 */
public class Activator implements BuiltinPluginActivator {
    /**
     * Registers the video mode.<br>
     *
     * @param pluginRegister PluginRegister instance, the plugin use it to register
     * the mode.
     */
    @Override
    public void start(@NonNull BuiltinPluginRegister pluginRegister) {
        // The class name doubles as the plugin identity, so renaming VideoMode changes the key the
        // mode is registered under.
        PluginConfig config = new PluginConfig(VideoMode.class.getName(), "1.0.0");
        // The mode is built with a null context here; a usable context is expected to arrive later
        // through init.
        pluginRegister.registerMode(new VideoMode(null), config);
    }
}
