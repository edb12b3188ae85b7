/*
 * Registers the AI movie effect function with the built-in plugin register when the plugin starts.
 * It builds a function configuration limited to two named video modes, wraps it in a
 * MivoViaExtension, and registers that object under a plugin config that names the service class
 * and its version.
 */
package com.huawei.camera2.function.mivovia;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.mivovia.MivoViaService", "1.0.0");
        // The extension builds a separate option configuration in initOptionConfiguration. That
        // one keeps the same entry type but uses its own camera value.
        FunctionConfiguration mineFunctionConfiguration = FunctionConfiguration.newInstance()
                .name("mivovia_resolution_extension")
                .specificSupportedMode(
                        new String[]{"com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.nortarel.NortaRelMode"}
                ).supportedCamera(2)
                .supportedEntryType(48);
        // A null BundleContext is passed here. The configuration name must match the option name,
        // "mivovia_resolution_extension".
        register.registerFunction(new MivoViaExtension(null, mineFunctionConfiguration), config);
    }
}
