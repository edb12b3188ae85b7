/*
 * Registers the guidance function with the plugin register once for each supported mode, unless
 * CustomConfigurationUtil.isEmuiLite() reports true. Four FunctionConfiguration objects are built,
 * each naming exactly one mode class, and each is wrapped in its own GuidanceFunction. All four
 * share one PluginConfig that names the guidance service, and all use persist type persist_never
 * and entry type 48.
 */
package com.huawei.camera2.function.guidance;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import unnamed.GuidanceFunction;

/**
 * GuidanceActivator
 *
 */
public class Activator implements BuiltinPluginActivator {
    private static final String VERSION = "1.0.0";

    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        // No need to start service when in emui lite version.
        if (CustomConfigurationUtil.isEmuiLite()) {
            // Returning here, before any registration, means none of the four guidance functions
            // exists in this configuration.
            return;
        }
        // register Guidance show Service
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.guidance.GuidanceService",
                VERSION);
        // Each configuration lists a single mode, so a separate GuidanceFunction is built per mode
        // rather than one function covering all of them; the same pattern repeats below for the
        // pro video mode and the two dalledex modes.
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("pro_photo_guidance_extension")
                .setSpecificSupportedMode(new String[] {
                        "com.huawei.camera2.mode.prophoto.ProPhotoMode"
                })
                .setPersistType("persist_never")
                .setSupportedEntryType(48);
        register.registerFunction(new GuidanceFunction(configuration), config);

        FunctionConfiguration configuration1 = FunctionConfiguration.newInstance()
                .setName("pro_video_guidance_extension")
                .setSpecificSupportedMode(new String[] {
                        "com.huawei.camera2.mode.provideo.ProVideoMode"
                })
                .setPersistType("persist_never")
                .setSupportedEntryType(48);
        register.registerFunction(new GuidanceFunction(configuration1), config);

        FunctionConfiguration configuration2 = FunctionConfiguration.newInstance()
                .setName("pro_blackwhite_guidance_extension")
                .setSpecificSupportedMode(new String[] {
                        "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"
                })
                .setPersistType("persist_never")
                .setSupportedEntryType(48);
        register.registerFunction(new GuidanceFunction(configuration2), config);

        FunctionConfiguration configuration3 = FunctionConfiguration.newInstance()
                .setName("pro_blackwhite_video_guidance_extension")
                .setSpecificSupportedMode(new String[] {
                        "com.huawei.camera2.mode.dalledex.DalleDexVideoMode"
                })
                .setPersistType("persist_never")
                .setSupportedEntryType(48);
        register.registerFunction(new GuidanceFunction(configuration3), config);
    }
}
