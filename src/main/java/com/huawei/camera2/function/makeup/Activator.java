/*
 * Registers the makeup extension with the plugin registry when started, pairing it with a plugin
 * config and a function configuration tied to the makeup mode.
 */
package com.huawei.camera2.function.makeup;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    public void start(BuiltinPluginRegister registry) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.makeup.MakeUpService", "1.0.0");
        // The configuration limits the function to the makeup mode class and sets the entry type
        // and camera values; the extension itself gets a null first argument.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("make_up_extension")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.makeup.MakeUpMode"})
                .supportedEntryType(48)
                .supportedCamera(1);
        registry.registerFunction(new MakeUpExtension(null, functionConfiguration), pluginConfig);
    }
}
