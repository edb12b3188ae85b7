/*
 * Registers the flash functions for the camera plugin when start is called. Each block builds a
 * fresh FunctionConfiguration with a name, a camera value and either mode types or explicit mode
 * class names, then hands a new extension to the register. All registrations share one
 * PluginConfig. The builder variable is reassigned before each registration, so no configuration
 * object is shared between two extensions, and every extension is constructed with a null context.
 */
package com.huawei.camera2.function.flash;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;

import java.util.EnumSet;

public class Activator implements BuiltinPluginActivator{
    @Override
    public void start(BuiltinPluginRegister register) {
        // This one PluginConfig instance is passed with every registration below, so all these
        // functions are registered under the same service name and version string.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.flash.FlashService", "1.0.0");
        FunctionConfiguration builder;

        // Most photo registrations reuse the name "single_capture_flash_extension", the same key
        // BurstCaptureFlashExtension reads back as the last single-capture flash mode; here they
        // differ only in camera value and mode filter.
        builder = FunctionConfiguration.newInstance().name("single_capture_flash_extension")
                .supportedCamera(2)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE));
        register.registerFunction(new SingleCaptureFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("single_capture_flash_extension")
                .supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode"});
        register.registerFunction(new BeautyFlashExtension(null, builder), config);

        // Bokeh-shape support is checked once, at start, on the back camera characteristics; it
        // picks which BeautyFlashExtension serves the three beauty modes, so exactly one of the
        // two branches registers them.
        if (CameraUtil.isCameraPortraitVideoBokehShapeSupported(CameraUtil.getBackCameraCharacteristics())) {
            // flash in beauty modes: beauty/smartbeauty/portraitmovie
            builder = FunctionConfiguration.newInstance().name("single_capture_flash_extension")
                .supportedCamera(2).specificSupportedMode(new String[]{
                    "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                    "com.huawei.camera2.mode.beauty.PortraitMovieMode"});
            // isBokeh(true) returns the same instance, so this extension listens to
            // "video_bokeh_shape" instead of "artistic_effect" from its first attach.
            register.registerFunction(new BeautyFlashExtension(null, builder).isBokeh(true), config);
        } else {
            // flash in beauty modes: beauty/smartbeauty/portraitmovie
            builder = FunctionConfiguration.newInstance().name("single_capture_flash_extension")
                .supportedCamera(2).specificSupportedMode(new String[]{
                    "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                    "com.huawei.camera2.mode.beauty.PortraitMovieMode"});
            // Same three modes as the other branch, but left on the default "artistic_effect"
            // listener key.
            register.registerFunction(new BeautyFlashExtension(null, builder), config);
        }

        builder = FunctionConfiguration.newInstance().name("video_flash_extension").supportedCamera(2)
                .supportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE));
        // Every VIDEO_CAPTURE mode for camera value 2 uses the video extension under its own
        // function name.
        register.registerFunction(new VideoFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance()
                .name("single_capture_flash_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.prophoto.ProPhotoMode"})
                .supportedCamera(2);
        // ProPhoto passes the extra true flag to ProPhotoFlashExtension; DalleDex below uses the
        // two-argument constructor, so the two modes differ only in that flag.
        register.registerFunction(new ProPhotoFlashExtension(null, builder, true), config);

        builder = FunctionConfiguration.newInstance()
                .name("single_capture_flash_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.dalledex.DalleDexPhotoMode"})
                .supportedCamera(2);
        register.registerFunction(new ProPhotoFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance()
                .name("single_capture_flash_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.refocus.RefocusMode"})
                .supportedCamera(2);
        register.registerFunction(new RefocusFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("burst_capture_extension").supportedCamera(2)
                .supportedModeTypes(EnumSet.of(ModeType.MULTI_CAPTURE));
        // MULTI_CAPTURE modes for camera value 2 get BurstCaptureFlashExtension, which offers only
        // off and torch.
        register.registerFunction(new BurstCaptureFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("single_capture_flash_extension")
                .supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.hdr.HDRMode",
                        "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                        "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
                        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
                        "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
                        "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode",
                        "com.huawei.camera2.mode.ar.ARStarPhotoMode",
                        "com.huawei.camera2.mode.ar.ARCartoonPhotoMode",
                        "com.huawei.camera2.mode.animoji.AnimojiPhotoMode",
                        "com.huawei.camera2.mode.animoji.AnimojiVideoMode",
                        "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode",
                        "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode"});
        // Despite its class name, this HDRFlashExtension serves every mode class in the list
        // above, including the two Animoji video modes.
        register.registerFunction(new HDRFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("disable_flash_extension").supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                        "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode",
                        "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                        "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                        "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"});
        // These aperture modes get DisableOffFlashExtension, whose only offered option is off.
        register.registerFunction(new DisableOffFlashExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("none_flash_extension").supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.timelapse.TimeLapseMode",
                        "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode",
                        "com.huawei.camera2.mode.lightpainting.LightPaintingMode",
                        "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode",
                        "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
                        "com.huawei.camera2.mode.d3d.D3dMode",
                        "com.huawei.camera2.mode.panorama3d.Panorama3DMode",
                        "com.huawei.camera2.mode.underwater.UnderWaterMode",
                        "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode"});
        // A plain FunctionBase under "none_flash_extension" gives these modes the registration but
        // none of the FlashExtension behaviour.
        register.registerFunction(new FunctionBase(null, builder), config);

        // front camera software flash
        builder = FunctionConfiguration.newInstance().name("single_capture_flash_extension").supportedCamera(1)
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE, ModeType.MULTI_CAPTURE));
        // For camera value 1 a single extension covers both single and multi capture, unlike
        // camera value 2, where multi capture goes to the burst extension.
        register.registerFunction(new FrontSoftFlashPhotoExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("video_flash_extension").supportedCamera(1)
                .supportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE));
        register.registerFunction(new FrontSoftFlashVideoExtension(null, builder), config);

        builder = FunctionConfiguration.newInstance().name("none_flash_extension").supportedCamera(1)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama.front.FrontPanoramaMode"});
        // The front panorama mode gets the same bare FunctionBase treatment as the none list
        // above.
        register.registerFunction(new FunctionBase(null, builder), config);
    }
}
