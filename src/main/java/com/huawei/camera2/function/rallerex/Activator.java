/*
 * Registers five functions with the plugin register, all sharing one plugin config. Four use the
 * touch-capture key: two RalleRexNormalExtension instances (a list of named photo modes with
 * camera value 2, and every single-capture mode type with camera value 1) and two
 * RalleRexConflictExtension instances (the pro-photo mode with camera 2, the watermark mode with
 * camera 1). The fifth is a plain FunctionBase under the without-touch-3d key for a set of
 * panorama, AR and underwater modes.
 */
package com.huawei.camera2.function.rallerex;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;

import java.util.EnumSet;

/**
 * Activator for {@link RalleRexExtension}.
 * 
 */
public class Activator implements BuiltinPluginActivator {
    /**
     * The four touch-capture registrations share this name and differ only in mode selection,
     * camera value and extension subclass.
     */
    private static final String TOUCH_CAPTURE_EXTENSION_KEY = "touch_capture_extension";
    /**
     * Name of the plain function registered last, which carries no touch-capture handling.
     */
    private static final String WITHOUT_TOUCH_3D_KEY = "without_touch_3d";
    @Override
    public void start(BuiltinPluginRegister register) {
        // This one config object is passed with every registerFunction call below.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.rallerex.RalleRexService", "1.0.0");

        // Normal variant: tap handling is installed in each listed mode, limited to camera value
        // 2.
        FunctionConfiguration functionConfiguration = FunctionConfiguration.newInstance().name(TOUCH_CAPTURE_EXTENSION_KEY).
                specificSupportedMode(new String[]{"com.huawei.camera2.mode.photo.PhotoMode",
                "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                "com.huawei.camera2.mode.refocus.RefocusMode", "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                "com.huawei.camera2.mode.hdr.HdrMode",
                "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                "com.huawei.camera2.mode.voicephoto.VoicePhotoMode",
                "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode", "com.huawei.camera2.mode.food.FoodMode",
                "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                "com.huawei.camera2.mode.livephoto.LivePhotoMode",
                "com.huawei.camera2.mode.filtereffect.FilterEffectMode",
                "com.huawei.camera2.mode.artistfliter.ArtistFliterMode",
                "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                "com.huawei.camera2.mode.animoji.AnimojiPhotoMode", "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode",
                "com.huawei.camera2.mode.beauty.PortraitMovieMode"}).
                supportedCamera(2);
        // The null bundle context is handed through RalleRexExtension to the FunctionBase
        // constructor.
        register.registerFunction(new RalleRexNormalExtension(null, functionConfiguration), config);

        // Selects modes by mode type rather than by class names, paired with camera value 1.
        functionConfiguration = FunctionConfiguration.newInstance().name(TOUCH_CAPTURE_EXTENSION_KEY).
                supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE)).
                supportedCamera(1);
        register.registerFunction(new RalleRexNormalExtension(null, functionConfiguration), config);

        // Conflict variant: isForConflict returns true, so the extension exposes only this bare
        // function configuration and installs no tap or focus listener, only the target-tracking
        // menu listener.
        functionConfiguration = FunctionConfiguration.newInstance().name(TOUCH_CAPTURE_EXTENSION_KEY).
                specificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode"}).
                supportedCamera(2);
        register.registerFunction(new RalleRexConflictExtension(null, functionConfiguration), config);

        // The same conflict variant for the watermark mode, on camera value 1.
        functionConfiguration = FunctionConfiguration.newInstance().name(TOUCH_CAPTURE_EXTENSION_KEY).
                specificSupportedMode(new String[]{"com.huawei.camera2.mode.watermark.WaterMarkMode"}).
                supportedCamera(1);
        register.registerFunction(new RalleRexConflictExtension(null, functionConfiguration), config);

        // persistType is set to "persist_never"; no option configuration or listener is attached.
        functionConfiguration = FunctionConfiguration.newInstance().name(WITHOUT_TOUCH_3D_KEY).
                specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode", "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                "com.huawei.camera2.mode.ar.ARCartoonPhotoMode", "com.huawei.camera2.mode.underwater.UnderWaterMode"}).
                persistType("persist_never");
        // A plain FunctionBase rather than a RalleRexExtension.
        register.registerFunction(new FunctionBase(null, functionConfiguration), config);
    }
}
