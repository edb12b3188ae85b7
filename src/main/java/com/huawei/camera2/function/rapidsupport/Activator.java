/*
 * Registers the two rapid capture functions with the builtin plugin register, but only when the
 * device configuration reports rapid capture support; otherwise start registers nothing. Each
 * function gets its own configuration and a plugin config naming its service class.
 */
package com.huawei.camera2.function.rapidsupport;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.EnumSet;

/**
 * this is the activator for rapid capture support, new modules should be registered in this class.
 *
 */
public class Activator implements BuiltinPluginActivator {
    /**
     * New modules should be registered in this method.
     * @param  register the register for builtin plugins
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig configSetting = new PluginConfig("com.huawei.camera2.function.rapidsupport.RapidSettingService",
                "1.0.0");

        PluginConfig configToast = new PluginConfig("com.huawei.camera2.function.rapidsupport.RapidToastService",
                "1.0.0");
        // Both registrations sit behind this check, so on unsupported devices neither the settings
        // option nor the launch toast exists.
        if (CustomConfigurationUtil.isSupportedRapidCapture()) {
            FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                    .name("rapid_setting_extension").supportedModeTypes(EnumSet.of(
                            ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                    .supportedEntryType(48);
            register.registerFunction(new RapidSettingExtension(null, functionConfiguration), configSetting);
            // The variable is reused for a fresh configuration; the toast also covers multi
            // capture and sets no entry type, unlike the setting, which is limited to entry type
            // 48.
            functionConfiguration = FunctionConfiguration.newInstance().name("rapid_toast_extension")
                    .supportedModeTypes(EnumSet.of(
                            ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE));
            register.registerFunction(new RapidToastExtension(null, functionConfiguration), configToast);
        }
    }
}
