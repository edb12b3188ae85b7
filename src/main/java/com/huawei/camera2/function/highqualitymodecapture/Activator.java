/*
 * Registers the high quality capture function when the plugin starts. It pairs a
 * HighQualityModeCaptureExtension, built with a null context, with a PluginConfig for the
 * HighQualityModeCaptureService class at version 1.0.0.
 */
package com.huawei.camera2.function.highqualitymodecapture;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister builtinPluginRegister) {
        String highQualityModeCaptureService = "com.huawei.camera2.function.highqualitymodecapture.HighQualityModeCaptureService";
        PluginConfig serviceConfig = new PluginConfig(highQualityModeCaptureService, "1.0.0");
        // The name string is the same one HighQualityModeCaptureExtension sends in
        // notifyRemosaicModeChanged. The function covers three mode classes, entry type 48, camera
        // 1 and the persist_on_awhile persist type.
        FunctionConfiguration highQualityModeCaptureConfiguration = FunctionConfiguration.newInstance()
                .name("high_quality_mdoe_capture_extension").specificSupportedMode(
                        new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                                "com.huawei.camera2.mode.beauty.BeautyMode",
                                "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                .supportedEntryType(48).supportedCamera(1)
                .persistType("persist_on_awhile");
        builtinPluginRegister.registerFunction(
                new HighQualityModeCaptureExtension(null, highQualityModeCaptureConfiguration), serviceConfig);
    }
}
