/*
 * Registers three key-handling functions when the plugin starts: the shutter key extension, the
 * remote controller function and the earphone controller extension. The shutter key function runs
 * in single, multi and video capture modes, while the other two run only in single and video
 * capture. The remote and earphone functions are registered under one shared plugin config, and
 * the shutter key function has its own.
 */
package com.huawei.camera2.function.keyevent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister builtinPluginRegister) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.keyevent.KeyEventService", "1.0.0");
        FunctionConfiguration obtain = FunctionConfiguration.newInstance().setName("shutter_key_extension").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE, ModeType.VIDEO_CAPTURE));
        builtinPluginRegister.registerFunction(new ShutterKeyExtension(obtain), pluginConfig);
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.keyevent.RemoteEventService", "1.0.0");
        FunctionConfiguration obtain2 = FunctionConfiguration.newInstance().setName("remote_controller_extension").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE));
        builtinPluginRegister.registerFunction(new RemoteControllerFunction(obtain2), config);
        // Reuses config from the remote controller registration, so both functions are registered
        // under that plugin id.
        FunctionConfiguration obtain3 = FunctionConfiguration.newInstance().setName("earphone_controller_extension").setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE));
        builtinPluginRegister.registerFunction(new EarPhoneControllerExtension(null, obtain3), config);
    }
}
