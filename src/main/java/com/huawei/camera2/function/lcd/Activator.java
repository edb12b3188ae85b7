/*
 * Registers the lcd functions with the plugin register when the activator starts, all five under
 * the one PluginConfig built first. Each registration builds a fresh FunctionConfiguration through
 * the fluent builder and passes it to a new function object, so reassigning the local variable
 * afterwards does not alter a configuration already handed over. Photo and beauty modes get
 * FillLightLcdExtension twice with different entry types. Watermark and general capture modes get
 * LcdExtension. A fixed list of special modes gets a bare FunctionBase under the same name as the
 * LcdExtension entries.
 */
package com.huawei.camera2.function.lcd;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

/**
 * Lcd compensate plugin Activator of OSGI.
 */
public class Activator implements BuiltinPluginActivator {

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        // One PluginConfig instance is shared by every registerFunction call below, so all five
        // functions are registered with the same service name and version.
        PluginConfig config = new PluginConfig(
                "com.huawei.camera2.function.lcd.LcdService", "1.0.0");

        // Apart from the entry type, 48 here versus 15 in the next block, the only builder
        // difference between the two fill-light registrations is the SINGLE_CAPTURE mode-type
        // filter that the second block adds.
        FunctionConfiguration functionConfiguration = FunctionConfiguration
                .newInstance()

        .name("circle_lcd_extension")
                .supportedCamera(1).supportedEntryType(48)
                .specificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode",
                    "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                });
        register.registerFunction(
                new FillLightLcdExtension(null, functionConfiguration), config);

        // Same name and mode list as above but also limited to SINGLE_CAPTURE mode types; both
        // instances are registered, and neither replaces the other within this method.
        functionConfiguration = FunctionConfiguration
                .newInstance()

        .name("circle_lcd_extension")
                .supportedCamera(1)
                .supportedEntryType(15)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE))
                .specificSupportedMode(new String[] { "com.huawei.camera2.mode.photo.PhotoMode",
                    "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                });

        register.registerFunction(
                new FillLightLcdExtension(null, functionConfiguration), config);

        // The raider name is used with LcdExtension rather than the fill-light subclass; this
        // variant is restricted to the watermark mode, with single or multi capture.
        functionConfiguration = FunctionConfiguration
                .newInstance()

        .name("raider_lcd_extension")
                .supportedCamera(1).supportedEntryType(48)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE))
                .specificSupportedMode(new String[] { "com.huawei.camera2.mode.watermark.WaterMarkMode", });

        register.registerFunction(
                new LcdExtension(null, functionConfiguration), config);

        // Without specificSupportedMode, this LcdExtension is filtered only by camera, entry type
        // and single or multi capture mode types.
        functionConfiguration = FunctionConfiguration
                .newInstance()

        .name("raider_lcd_extension")
                .supportedCamera(1)
                .supportedEntryType(15)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE));
        register.registerFunction(
                new LcdExtension(null, functionConfiguration), config);

        // This configuration sets only a name and a mode list, with no camera, entry type or
        // mode-type filter.
        functionConfiguration = FunctionConfiguration
                .newInstance()

        .name("raider_lcd_extension")
                .specificSupportedMode(new String[] { "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
                        "com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                        "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                        "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                        "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                        "com.huawei.camera2.mode.ar.ARCartoonPhotoMode", "com.huawei.camera2.mode.underwater.UnderWaterMode",
                        "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
            "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode",
        });
        // These modes are registered as a plain FunctionBase rather than as an LcdExtension, while
        // sharing the raider name.
        register.registerFunction(new FunctionBase(null, functionConfiguration), config);
    }
}
