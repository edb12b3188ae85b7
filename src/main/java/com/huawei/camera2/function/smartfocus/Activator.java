/*
 * Registers the smart focus extension for the video and round video modes on the aux camera,
 * unless CustomConfigurationUtil reports an EMUI lite build.
 */
package com.huawei.camera2.function.smartfocus;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class Activator implements BuiltinPluginActivator
{
    @Override
    public void start(@NonNull BuiltinPluginRegister register)
    {
        // The check runs before any configuration is built, so on lite builds no PluginConfig or
        // extension is created at all.
        if (CustomConfigurationUtil.isEmuiLite())
        {
            return;
        }

        PluginConfig config = new PluginConfig("com.huawei.camera2.function.smartfocus.SmartFocusService",
                                               "1.0.0");
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("smart_focus_extension")
                .setPersistType("persist_on_awhile")
                .setSupportedCamera(2)
                        .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode",
                        "com.huawei.camera2.mode.round.RoundVideoMode"})
                .setSupportedEntryType(48);
        register.registerFunction(new SmartFocusExtension(configuration), config);
    }
}
