/*
 * Registers three smart-assistant functions with the plugin register when the built-in plugin
 * starts. All three use the same service class name and version and the same function name, and
 * they share one SmartStatusPersister instance. Each one is limited to its own set of mode
 * classes.
 */
package com.huawei.camera2.function.smartassistant;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.SmartStatusPersister;

public class Activator implements BuiltinPluginActivator {
    private static final String SMART_ASSISTANT_SERVICE = "com.huawei.camera2.function.smartassistant.SmartAssistantService";
    private static final String VERSION = "1.0.0";

    @Override // com.huawei.camera2.api.builtin.BuiltinPluginActivator
    public void start(@NonNull BuiltinPluginRegister register) {
        SmartStatusPersister smartStatusPersister = new SmartStatusPersister();
        PluginConfig config = new PluginConfig(SMART_ASSISTANT_SERVICE, "1.0.0");
        // The builder limits this function to the photo, performance and fluorescence modes, and
        // it is handed to MasterAiSmartAssistant with the shared persister.
        FunctionConfiguration builder = FunctionConfiguration.newInstance().setName("smart_assistant_extension").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode", "com.huawei.camera2.mode.performance.PerformanceMode", "com.huawei.camera2.mode.fluorescence.FluorescenceMode"}).setSupportedEntryType(48).setSupportedCamera(2);
        register.registerFunction(new MasterAiSmartAssistant(builder, smartStatusPersister), config);
        // Each registration builds a fresh PluginConfig and FunctionConfiguration rather than
        // reusing the first pair.
        PluginConfig config2 = new PluginConfig(SMART_ASSISTANT_SERVICE, "1.0.0");
        FunctionConfiguration builder2 = FunctionConfiguration.newInstance().setName("smart_assistant_extension").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.SmartBeautyMode"}).setSupportedEntryType(48).setSupportedCamera(2);
        // SpecificActionStatus gets 1 for the smart beauty mode here, and gets 2 for the mode
        // registered next.
        register.registerFunction(new SpecificActionStatus(builder2, 1, smartStatusPersister), config2);
        PluginConfig config3 = new PluginConfig(SMART_ASSISTANT_SERVICE, "1.0.0");
        FunctionConfiguration builder3 = FunctionConfiguration.newInstance().setName("smart_assistant_extension").setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode"}).setSupportedEntryType(48).setSupportedCamera(2);
        register.registerFunction(new SpecificActionStatus(builder3, 2, smartStatusPersister), config3);
    }
}
