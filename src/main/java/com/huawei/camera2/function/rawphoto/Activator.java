/*
 * Registers the raw-photo functions with the built-in plugin register, all under one PluginConfig
 * and the function name "rawphoto_extension". Nothing is registered on EMUI lite builds or when
 * saving raw is not supported. Pro photo mode gets the working RawPhotoExtension. Single-capture
 * and multi-capture modes, and the 3D panorama mode, get an extension that shows the raw option
 * disabled. Single, multi and video capture modes also get an extension that resets the raw menu
 * value to off.
 */
package com.huawei.camera2.function.rawphoto;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.utils.CustomConfigurationUtil;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister register) {
        // Returning early leaves no raw entry in any mode, so even the disabled placeholder is
        // missing.
        if (CustomConfigurationUtil.isEmuiLite() || !CustomConfigurationUtil.isSupportedRawSaved()) {
            return;
        }

        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.rawphoto.RawPhotoService", "1.0.0");
        FunctionConfiguration rawFunctionConfiguration = FunctionConfiguration.newInstance()
                .name("rawphoto_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new RawPhotoExtension(null, rawFunctionConfiguration), pluginConfig);

        // Single and multi capture modes appear both here and in the reset configuration below, so
        // in those modes the option is disabled and also reported as off.
        FunctionConfiguration disableRawConfiguration = FunctionConfiguration.newInstance()
                .name("rawphoto_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE));
        register.registerFunction(new DisableRawOptionExtension(null, disableRawConfiguration), pluginConfig);

        FunctionConfiguration resetRawMenuConfiguration = FunctionConfiguration.newInstance()
                .name("rawphoto_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE,
                        ModeType.VIDEO_CAPTURE));
        register.registerFunction(new ResetRawMenuOptionExtension(null, resetRawMenuConfiguration), pluginConfig);

        // The 3D panorama mode is matched by its class name and gets its own
        // DisableRawOptionExtension instance with a separate configuration.
        FunctionConfiguration disablePanoConfiguration = FunctionConfiguration.newInstance()
                .name("rawphoto_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama3d.Panorama3DMode"});
        register.registerFunction(new DisableRawOptionExtension(null, disablePanoConfiguration),
                pluginConfig);
    }
}
