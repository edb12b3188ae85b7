/*
 * Registers the fair-light functions at plugin start. Three FairLightExtension instances share the
 * name "fair_light_value", the persist type and the service config, but differ in mode list or
 * camera value. One HideFairLightTipExtension is registered for the single, video and multi
 * capture mode types. Each registration gets a configuration built fresh for it.
 */
package com.huawei.camera2.function.fairlight;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator {

    @Override
    public void start(BuiltinPluginRegister register) {
        PluginConfig service = new PluginConfig("com.huawei.camera2.function.fairlight.FairLightService", "1.0.0");
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance()
                .name("fair_light_value").persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.PortraitMovieMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new FairLightExtension(null, functionConfiguration), service);

        // A fresh configuration is built instead of editing the one already handed to the first
        // extension; only the camera value differs from it.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("fair_light_value").persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{
                        "com.huawei.camera2.mode.beauty.BeautyMode",
                        "com.huawei.camera2.mode.beauty.PortraitMovieMode"})
                .supportedEntryType(48)
                .supportedCamera(1);
        register.registerFunction(new FairLightExtension(null, functionConfiguration), service);

        // With the first registration, camera value 2 covers BeautyMode, PortraitMovieMode and
        // SmartBeautyMode, while camera value 1 covers only the first two.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("fair_light_value").persistType("persist_on_awhile")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.beauty.SmartBeautyMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        register.registerFunction(new FairLightExtension(null, functionConfiguration), service);

        // No persist type or camera is set here, so this function is chosen by mode type rather
        // than by named mode classes.
        functionConfiguration = FunctionConfiguration.newInstance()
                .name("fair_light_value")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.VIDEO_CAPTURE, ModeType.MULTI_CAPTURE))
                .supportedEntryType(48);
        register.registerFunction(new HideFairLightTipExtension(null, functionConfiguration), service);
    }
}
