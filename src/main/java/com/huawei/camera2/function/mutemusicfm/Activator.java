/*
 * Registers two functions under one shared PluginConfig. The first is a MuteMusicFMExtension for
 * single- and multi-capture modes that is not always attached. The second is a plain FunctionBase
 * named "without_mute_musicfm_extension", limited to the voice-photo and back-panorama modes.
 */
package com.huawei.camera2.function.mutemusicfm;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {
    public void start(BuiltinPluginRegister register) {
        PluginConfig pluginConfig = new PluginConfig("com.huawei.camera2.function.smilecapture.MuteMusicFMService", "1.0.0");
        register.registerFunction(new MuteMusicFMExtension(null, FunctionConfiguration.newInstance().name("mute_musicfm_extension").supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE)).alwaysAttach(false)), pluginConfig);
        // A bare FunctionBase adds no callbacks, so these two modes get a registered function
        // without any muting behaviour.
        register.registerFunction(new FunctionBase(null, FunctionConfiguration.newInstance().name("without_mute_musicfm_extension").specificSupportedMode(new String[]{"com.huawei.camera2.mode.voicephoto.VoicePhotoMode", "com.huawei.camera2.mode.panorama.back.BackPanoramaMode"})), pluginConfig);
    }
}
