/*
 * Registers the two mute-related functions at plugin start, both under one plugin config that
 * names the mute service. The regular mute toggle covers single, multi and video capture mode
 * types. A separate disabled variant is attached only to the live-photo mode.
 */
package com.huawei.camera2.function.mute;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

/**
 * This activator is for Mute extension.
 */
public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {

        PluginConfig configMute = new PluginConfig("com.huawei.camera2.function.mute.MuteService", "1.0.0");

        FunctionConfiguration muteConfiguration = FunctionConfiguration.newInstance()
                .name("mute_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE,
                        ModeType.VIDEO_CAPTURE));
        // Each extension is built with a null context and relies on later framework
        // initialization.
        register.registerFunction(new MuteExtension(null, muteConfiguration), configMute);

        // Registered with the same plugin config object as the regular mute function, but under
        // its own name and limited to one specific mode.
        FunctionConfiguration disabledMuteConfiguration = FunctionConfiguration.newInstance()
                .name("disabled_mute")
                .specificSupportedMode(new String[] { "com.huawei.camera2.mode.livephoto.LivePhotoMode" });
        register.registerFunction(new DisableMuteExtension(null, disabledMuteConfiguration), configMute);
    }
}
