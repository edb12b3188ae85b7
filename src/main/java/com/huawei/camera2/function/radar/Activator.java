/*
 * Registers the radar extension with the built-in plugin registry when the plugin starts. It
 * builds a plugin config holding a service id and version. It then builds a function configuration
 * named "radar_extension" that is limited to single, multi and video capture modes and set to
 * "persist_never". Finally it registers a new RadarExtension built from that configuration.
 */
package com.huawei.camera2.function.radar;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

import radar.RadarExtension;

public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(@NonNull BuiltinPluginRegister register) {
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.radar.radarService", "1.0.0");
        FunctionConfiguration configuration = FunctionConfiguration.newInstance()
                .setName("radar_extension")
                .setSupportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE,
                        ModeType.MULTI_CAPTURE,
                        ModeType.VIDEO_CAPTURE))
                .setPersistType("persist_never");
        register.registerFunction(new RadarExtension(configuration), config);
    }
}
