/*
 * Registers the color mode camera function three times, but only when
 * CustomConfigurationUtil.isDMSupported() holds. Each registration uses the same PluginConfig and
 * the same function name, and covers its own list of mode class names. The general modes get a
 * plain ColorModeExtension. Beauty mode gets the subclass that also checks for portrait support. A
 * last group gets a ColorModeExtension that grays the option out rather than hiding it.
 */
package com.huawei.camera2.function.colormode;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CustomConfigurationUtil;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        // If this check is false, nothing at all is registered, so no mode offers color mode.
        if (!CustomConfigurationUtil.isDMSupported()) {
            return;
        }
        // This one service config is passed to all three registerFunction calls below.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.colormode.ColorModeService", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().name("colormode_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.burst.BurstMode",
                        "com.huawei.camera2.mode.provideo.ProVideoMode",
                        "com.huawei.camera2.mode.hdr.HdrMode",
                        "com.huawei.camera2.mode.timelapse.TimeLapseMode",
                        "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                        "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                        "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode",
                        "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                        "com.huawei.camera2.mode.watermark.WaterMarkMode",
                        "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                        "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
                        "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
                        "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
                        "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                        "com.huawei.camera2.mode.livephoto.LivePhotoMode",
                        "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode",
                        "com.huawei.camera2.mode.filtereffect.FilterEffectMode"});
        register.registerFunction(new ColorModeExtension(null, functionConfiguration), config);
        // A new FunctionConfiguration is built for each registration rather than reusing the
        // previous object, so each function carries only its own mode list.
        functionConfiguration = FunctionConfiguration.newInstance().name("colormode_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.BeautyMode"});
        // Beauty mode uses the subclass, whose isAvailable adds a portrait-support check before
        // deferring to the base check.
        register.registerFunction(new ColorModeForBeautyModeExtension(null, functionConfiguration), config);
        functionConfiguration = FunctionConfiguration.newInstance().name("colormode_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                        "com.huawei.camera2.mode.nortarel.NortaRelMode",
                        "com.huawei.camera2.mode.prophoto.ProPhotoMode",
                        "com.huawei.camera2.mode.video.VideoMode"});
        // In these modes the option is grayed out instead of hidden when disabled.
        register.registerFunction(new ColorModeExtension(null, functionConfiguration).setDisableByGrayStyle(true),
                config);
    }
}
