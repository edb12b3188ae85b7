/*
 * Registers the front gesture capture function twice when the builtin plugin starts. Both
 * registrations use the same service config and the front gesture capability key. They also share
 * the function name, camera value and persist type. The first covers eight capture modes with
 * entry type 48, and the second covers three photo and beauty modes with entry type 15.
 */
package com.huawei.camera2.function.frontgesturecapture;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2ex.CameraCharacteristicsEx;

/**
 * Provide the ability to register frontgesturecapture-ext function extension component.
 */
public class Activator implements BuiltinPluginActivator {
    /***
     * Register frontgesturecapture-ext extension plugin.
     * @param register plugin will be registered.
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        // One config object, naming the service class and its version string, is reused by both
        // registrations below, so any change here applies to both.
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.frontgesturecapture.FrontGestureCaptureService", "1.0.0");
        // Each builder call sets one setting and returns the builder, so the whole chain yields
        // one finished configuration.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("front_gesture_capture_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                        "com.huawei.camera2.mode.beauty.PortraitMovieMode",
                        "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                        "com.huawei.camera2.mode.watermark.WaterMarkMode",
                        "com.huawei.camera2.mode.filtereffect.FilterEffectMode",
                        "com.huawei.camera2.mode.makeup.MakeUpMode"})
                .supportedEntryType(48)
                .supportedCamera(1)
                .persistType("persist_on_awhile");
        // The extension gets null as its first argument, plus the capability key for front gesture
        // support and the first configuration.
        register.registerFunction(
                new FrontGestureCaptureExtension(
                        null,
                        CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED,
                        functionConfiguration),
                config);
        // Only the mode list and entry type differ from the first configuration.
        FunctionConfiguration functionConfiguration2 = FunctionConfiguration.newInstance()
                .name("front_gesture_capture_extension")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.photo.PhotoMode",
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                .supportedEntryType(15)
                .supportedCamera(1)
                .persistType("persist_on_awhile");
        // A separate extension instance is built so each registration keeps its own configuration.
        register.registerFunction(
                new FrontGestureCaptureExtension(
                        null,
                        CameraCharacteristicsEx.HUAWEI_FRONT_GESTURE_MODE_SUPPORTED,
                        functionConfiguration2),
                config);
    }
}
