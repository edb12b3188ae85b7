/*
 * Registers two screen functions under one plugin config when the plugin starts: a ScreenFunction
 * for the single capture, multi capture and video capture mode types, and a plain FunctionBase
 * named as a no-screen extension that is limited to the two underwater mode classes in the list.
 */
package com.huawei.camera2.function.screen;

import app.blackscreen.ScreenFunction;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

/**
 * Activator for screen service plugin
 */
public class Activator implements BuiltinPluginActivator {
    //black screen mode id list
    private static final String[] BLACK_FUNCTION_LIST = new String[]{"com.huawei.camera2.mode.underwater.UnderWaterMode",
            "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode"};

    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        // Both registrations below pass this single config instance.
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.screen.ScreenService", "1.0.0");
        builtinPluginRegister.registerFunction(new ScreenFunction(FunctionConfiguration.newInstance().setName("screen_extension").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE))), pluginConfig);
        // This function is bound to specific modes by class name rather than by mode type.
        builtinPluginRegister.registerFunction(new FunctionBase(null, FunctionConfiguration.newInstance().setName("no_screen_extension").setSpecificSupportedMode(BLACK_FUNCTION_LIST)), pluginConfig);
    }
}
