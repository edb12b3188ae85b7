/*
 * Registers a single smart zoom function when the plugin starts, limited to video mode on camera
 * value 2 and persisted with "persist_forever". Its hint tip is switched off before the function
 * is handed to the register.
 */
package com.huawei.camera2.function.smartzoom;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister context) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.smartzoom.SmartZoomService", "1.0.0");
        FunctionConfiguration extConfig = FunctionConfiguration.newInstance()
                .name("smart_zoom_extension")
                .persistType("persist_forever")
                .supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode"});

        // The extension is built with a null context, as in the other activators, and is
        // configured before registerFunction receives it.
        SmartZoomExtension smartZoomExtension = new SmartZoomExtension(null, extConfig);
        smartZoomExtension.setNeedHintTip(false);
        context.registerFunction(smartZoomExtension, pluginConfig);
    }
}
