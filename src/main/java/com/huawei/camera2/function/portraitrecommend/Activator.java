/*
 * Registers two PortraitRecommendExtension instances named "portrait_recommend" under one
 * PluginConfig. Both use persist type "persist_on_awhile", entry type 48, and only the BeautyMode
 * and SmartBeautyMode modes. They differ solely in supportedCamera: 2 for the first and 1 for the
 * second.
 */
package com.huawei.camera2.function.portraitrecommend;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.portraitrecommend.PortraitRecommendService", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().name("portrait_recommend").persistType("persist_on_awhile").supportedEntryType(48).specificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode"}).supportedCamera(2);
        register.registerFunction(new PortraitRecommendExtension(null, functionConfiguration), pluginConfig);
        // Starts a new chain from newInstance rather than editing the configuration the first
        // extension was constructed with, so only the camera value changes for the second one.
        functionConfiguration = FunctionConfiguration.newInstance().name("portrait_recommend").persistType("persist_on_awhile").supportedEntryType(48).specificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode"}).supportedCamera(1);
        register.registerFunction(new PortraitRecommendExtension(null, functionConfiguration), pluginConfig);
    }
}
