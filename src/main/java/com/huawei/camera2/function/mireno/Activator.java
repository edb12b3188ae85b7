/*
 * Registers two functions under one plugin configuration. The first is a MireNoExtension called
 * "voice_capture_extension", limited to single-capture mode types. The second is a plain
 * FunctionBase called "without_voice_capture_extension", bound to an explicit list of mode class
 * names. Both are built with a null context.
 */
package com.huawei.camera2.function.mireno;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

/**
 * Activator
 */
public class Activator implements BuiltinPluginActivator {
    @Override
    public void start(BuiltinPluginRegister pluginRegister) {
        // Both registrations below share this config, so both functions are registered under the
        // same service class name and version string.
        PluginConfig currentPluginConfig = new PluginConfig("com.huawei.camera2.function.mireno.MireNoService", "1.0.0");
        // alwaysAttach(false) is passed to the framework; the mode restriction here is by
        // ModeType, not by mode class name.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().name(
                "voice_capture_extension").supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE)).alwaysAttach(false);
        pluginRegister.registerFunction(new MireNoExtension(null, functionConfiguration), currentPluginConfig);

        // The variable is reused for the second function, which is matched by specific mode class
        // names instead of mode types.
        functionConfiguration = FunctionConfiguration.newInstance().name("without_voice_capture_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                        "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                        "com.huawei.camera2.mode.d3d.D3dMode",
                        "com.huawei.camera2.mode.livephoto.LivePhotoMode",
                        "com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                        "com.huawei.camera2.mode.artistfliter.ArtistFliterMode",
                        "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                        "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                        "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
                        "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                        "com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
                        "com.huawei.camera2.mode.underwater.UnderWaterMode",
                        "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
                        "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode"
                });
        // Registers a bare FunctionBase, so it adds only base-class behaviour, under the same
        // PluginConfig as the extension.
        pluginRegister.registerFunction(new FunctionBase(null, functionConfiguration), currentPluginConfig);
    }
}
