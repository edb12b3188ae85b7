package com.huawei.camera2.api.builtin;

import androidx.annotation.NonNull;

/**
 * An activator is an interface that can register services, when the plugin is started.
 * It is a convenient place to put start code, and services that need to be registered for the whole
 * lifecycle of the plugin.
 */
public interface BuiltinPluginActivator {
    /**
     * This is called when the plugin is started, and passes a register object that the activator can
     * use to register services.
     * @param register object that is used to register services
     */
    void start(@NonNull BuiltinPluginRegister register);
}
