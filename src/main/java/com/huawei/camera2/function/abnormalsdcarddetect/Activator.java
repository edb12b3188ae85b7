/*
 * Registers the abnormal SD card detection function with the built-in plugin system, limited to
 * single capture and video capture modes, together with a PluginConfig naming a service at version
 * "1.0.0".
 */
package com.huawei.camera2.function.abnormalsdcarddetect;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

/**
 * the activator of the abnormal sd card detect function.
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister bundleContext) {
        PluginConfig sdcardEventService = new PluginConfig(
                "com.huawei.camera2.function.abnormalsdcardsetect.AbnormalSDCardDetectService",
                "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("sdcard_error_detect_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE));
        // The extension is built with a null context, and FunctionBase receives that null at
        // construction.
        bundleContext.registerFunction(new AbnormalSDCardDetectExtension(null, functionConfiguration)
                , sdcardEventService);
    }
}
