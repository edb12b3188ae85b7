/*
 * Registers the portrait movie functions with the builtin plugin register. start returns at once
 * on lite builds. Otherwise, when the back camera characteristics report portrait movie support
 * and custom configuration enables it, it registers three delegates under one shared PluginConfig.
 * Two are PortraitMovieExtension instances limited to one specific mode that differ only in their
 * supported camera value. The third is a ResetPortraitMovieExtension for single and video capture
 * mode types. When the device check fails, it only logs.
 */
package com.huawei.camera2.function.portraitmovie;

import app.common.util.helper.LogHelper;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;

import java.util.EnumSet;

/**
 * Plugin activator for portrait movie function.
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        // The lite check comes before the capability check, so on lite builds nothing is
        // registered and nothing is logged.
        if (CustomConfigurationUtil.isEmuiLite()) {
            return;
        }

        // Both conditions must hold; failing either one reaches the log branch.
        if (CameraUtil.isPortraitMovieSupported(CameraUtil.getBackCameraCharacteristics())
                && CustomConfigurationUtil.isPortraitMovieEnabled()) {
            // All three registrations below share this single PluginConfig instance.
            PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.portraitmovie.PortraitMovieService", "1.0.0");

            FunctionConfiguration backFunctionCfg = LogHelper.createFunctionConfiguration("portrait_movie_extension", "persist_forever")
                    .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.PortraitMovieMode"})
                    .setSupportedEntryType(48)
                    .setSupportedCamera(2);
            // The context is null at registration time.
            PortraitMovieExtension backFunctionDelegate = new PortraitMovieExtension(null, backFunctionCfg);
            builtinPluginRegister.registerFunction(backFunctionDelegate, pluginConfig);

            FunctionConfiguration frontFunctionCfg = FunctionConfiguration.newInstance()
                    .setName("portrait_movie_extension")
                    .setPersistType("persist_forever")
                    .setSpecificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.PortraitMovieMode"})
                    .setSupportedEntryType(48)
                    .setSupportedCamera(1);
            PortraitMovieExtension frontFunctionDelegate = new PortraitMovieExtension(null, frontFunctionCfg);
            builtinPluginRegister.registerFunction(frontFunctionDelegate, pluginConfig);

            // No name-specific mode restriction here, so this delegate applies across single and
            // video capture modes rather than to the one portrait mode.
            FunctionConfiguration resetFunctionCfg = FunctionConfiguration.newInstance()
                    .setName("reset_portrait_movie_extension")
                    .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE))
                    .setSupportedEntryType(48);
            ResetPortraitMovieExtension resetFunctionDelegate = new ResetPortraitMovieExtension(null, resetFunctionCfg);
            builtinPluginRegister.registerFunction(resetFunctionDelegate, pluginConfig);
        } else {
            Log.info("PortraitMovie", "PortraitMovie is not supported!");
        }
    }
}
