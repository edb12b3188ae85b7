/*
 * Runs when the built-in plugin starts and registers a WaterMarkExtension under the service name
 * "com.huawei.camera2.function.watermark.WaterMarkService". The function is named
 * "water_mark_extension_service", persists "on awhile", is limited to the single watermark mode
 * class listed, and uses entry type 48 as given.
 */
package com.huawei.camera2.function.watermark;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister pluginRegister) {
        PluginConfig pluginConfig = new PluginConfig(
                "com.huawei.camera2.function.watermark.WaterMarkService", "1.0.0");

        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("water_mark_extension_service")
                .persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.watermark.WaterMarkMode"})
                .supportedEntryType(48);

        pluginRegister.registerFunction(new WaterMarkExtension(null,functionConfiguration),pluginConfig);

    }
}
