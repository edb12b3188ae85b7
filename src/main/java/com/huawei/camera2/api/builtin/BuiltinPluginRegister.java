package com.huawei.camera2.api.builtin;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.FunctionPlugin;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.function.FunctionInterface;

/**
 * This interface is made to help mode and function registration.
 */
public interface BuiltinPluginRegister {
    /**
     * Register a mode.
     *
     * @param modePlugin mode plugin
     * @param modeConfig mode config
     */
    void registerMode(@NonNull ModePlugin modePlugin, @NonNull PluginConfig modeConfig);

    /**
     * Remove registered mode.
     *
     * @param modeName to be removed mode name
     */
    void removeMode(@NonNull String modeName);

    /**
     * This function will register a function into the function serivce.
     *
     * @param functionItemToRegister function to register
     */
    void registerFunction(@NonNull FunctionInterface functionItemToRegister);

    /**
     * This function will register a function into the function serivce.
     *
     * @param functionPlugin function plugin
     * @param functionConfig function config
     */
    void registerFunction(@NonNull FunctionPlugin functionPlugin, @NonNull PluginConfig functionConfig);

    /**
     * Registers a function plugin that the caller flags (the photo and general video resolution
     * functions pass true). The registers add every function plugin the same way, so this
     * registers it as the two-argument form does.
     *
     * @param functionPlugin function plugin
     * @param functionConfig function config
     * @param isCorePlugin the caller's flag
     */
    default void registerFunction(@NonNull FunctionPlugin functionPlugin, @NonNull PluginConfig functionConfig,
                                  boolean isCorePlugin) {
        registerFunction(functionPlugin, functionConfig);
    }
}
