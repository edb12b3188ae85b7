/*
 * Registers the resolution functions of the resolution plugin with the given register. start
 * creates one PluginConfig that every registration shares, registers the photo extension for
 * single-capture mode, and then calls registerVideoModes for the video and GIF variants. Each
 * variant gets its own FunctionConfiguration, built fresh from newInstance and scoped by a mode
 * type or a list of mode class names, a camera value, an entry type and in some cases a persist
 * type. Several modes are registered in pairs whose configurations differ only in supportedCamera,
 * 2 and 1. The static int arrays decide which quality list each VideoResolutionExtension receives.
 */
package com.huawei.camera2.function.resolution;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;

import java.util.EnumSet;

/**
 * Keeps no instance state; the only data are the static quality lists, and start is the single
 * entry point.
 */
public class Activator implements BuiltinPluginActivator {
    /**
     * Quality list for the aperture video mode; its one value, 5, also occurs in
     * FULL_VIDEO_QUALITY_ARRAYS, as does every value of the three shorter arrays.
     */
    private static final int[] APERTURE_VIDEO_QUIALITY_ARRAYS = {5};
    /**
     * Widest list, 15 entries in the order they are passed on, used by the generic VIDEO_CAPTURE
     * registrations, the specific video mode and underwater recording.
     */
    private static final int[] FULL_VIDEO_QUALITY_ARRAYS = {8, 15, 10, 12, 6, 14, 13, 11, 5, 4, 100, 8, 9, 7, 2};
    /**
     * Five-entry list used only by the filter effect video mode on camera value 2.
     */
    private static final int[] EFFECT_VIDEO_QUALITY_ARRAYS = {6, 5, 4, 7, 2};
    /**
     * Five-entry list shared by the two NortaRel/TimeLapse registrations, one per camera value.
     */
    private static final int[] MAX_720P_VIDEO_QUALITY_ARRAYS = {5, 4, 100, 8, 9};

    /**
     * Entry point; every function registered here and in registerVideoModes is tied to the same
     * config object, so all of them share its service name and version.
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        // Created once and reused for all 26 registrations in this class.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.resolution.ResolutionService", "1.0.0");
        // function photo resolution extension
        FunctionConfiguration functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("photo_resolution_extension")
                .supportedModeTypes(EnumSet.of(ModeType.SINGLE_CAPTURE));
        // The photo extension is limited to SINGLE_CAPTURE mode types and, like every extension in
        // this class, is built with a null context; the trailing true selects the three-argument
        // registerFunction overload.
        register.registerFunction(new PhotoResolutionExtension(null, functionConfiguration), config, true);

        // register video modes
        registerVideoModes(register, config);
    }

    /**
     * Registers 25 functions in a fixed order; each block reassigns functionConfiguration to a new
     * builder chain, so no setting carries over from one registration to the next. Registrations
     * up to super slow motion call registerFunction with true, the rest use the two-argument form.
     */
    private void registerVideoModes(BuiltinPluginRegister register, PluginConfig config) {
        // video, all, REAR
        FunctionConfiguration functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .supportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .supportedCamera(2)
                .supportedEntryType(48);
        // Generic VIDEO_CAPTURE mode type with camera value 2 and entry type 48, given the full
        // quality list.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS), config, true);

        // Same as the block above except supportedCamera is 1, so the pair covers both camera
        // values for this mode type.
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .supportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .supportedCamera(1)
                .supportedEntryType(48);
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS), config, true);

        // RearVideoMode
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode"})
                .supportedCamera(2)
                .supportedEntryType(48);
        // Targets the VideoMode class by name instead of by mode type; setIsNormalVideoMode(true)
        // is chained before registration, and whatever it returns is what registerFunction
        // receives.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS).setIsNormalVideoMode(true), config, true);

        // FrontVideoMode
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        // Camera value 1 counterpart of the VideoMode registration, also flagged with
        // setIsNormalVideoMode(true).
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS).setIsNormalVideoMode(true), config, true);

        // Entry type 15 here differs from the 48 used elsewhere, and persistType persist_never is
        // set; the VIDEO_CAPTURE registrations with entry type 48 set no persist type.
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .supportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .supportedCamera(2)
                .supportedEntryType(15)
                .persistType("persist_never");
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS), config, true);

        // FilterEffect, video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // The filter effect mode is registered only for camera value 2 and gets
        // EFFECT_VIDEO_QUALITY_ARRAYS instead of the full list.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                EFFECT_VIDEO_QUALITY_ARRAYS), config, true);

        // Camera value 1 counterpart of the entry-type-15 registration, again with persist_never.
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .supportedModeTypes(EnumSet.of(ModeType.VIDEO_CAPTURE))
                .supportedCamera(1)
                .supportedEntryType(15)
                .persistType("persist_never");
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS), config, true);

        // UnderWaterVideoMode, video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("under_water_recording_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.underwater.UnderWaterRecordingMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // Underwater recording uses its own function name but the same VideoResolutionExtension
        // class and full quality list, for camera value 2 only.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                FULL_VIDEO_QUALITY_ARRAYS), config, true);

        // NortaRelMode/TimeLapseMode
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.nortarel.NortaRelMode",
                        "com.huawei.camera2.mode.timelapse.TimeLapseMode"})
                .supportedCamera(2)
                .supportedEntryType(48)
                .persistType("persist_never");
        // NortaRel and TimeLapse share one configuration listing both mode class names, receive
        // MAX_720P_VIDEO_QUALITY_ARRAYS and set persist_never.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                MAX_720P_VIDEO_QUALITY_ARRAYS), config, true);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.nortarel.NortaRelMode",
                        "com.huawei.camera2.mode.timelapse.TimeLapseMode"})
                .supportedCamera(1)
                .supportedEntryType(48)
                .persistType("persist_never");
        // Camera value 1 twin of the NortaRel/TimeLapse registration, identical otherwise.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                MAX_720P_VIDEO_QUALITY_ARRAYS), config, true);

        // ApertureVideoMode, video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // The aperture mode receives a one-element list holding 5, for camera value 2 only.
        register.registerFunction(new VideoResolutionExtension(null, functionConfiguration,
                APERTURE_VIDEO_QUIALITY_ARRAYS), config, true);

        // slow video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("high_speed_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.slowmotion.SlowMotionMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // Slow motion and super slow motion each get a HighSpeedVideoResolutionExtension under a
        // different function name; neither constructor takes a quality array.
        register.registerFunction(new
                HighSpeedVideoResolutionExtension(null, functionConfiguration), config, true);

        // super slow motion video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("super_slow_motion_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // Separate instance for super slow motion, camera value 2 only, still using the
        // three-argument registerFunction.
        register.registerFunction(new
                HighSpeedVideoResolutionExtension(null, functionConfiguration), config, true);

        // cosplay video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("cosplay_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
                        "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode"})
                .supportedCamera(2)
                .supportedEntryType(48);
        // From here on registerFunction is called without the boolean; cosplay and background
        // video share one configuration per camera value.
        register.registerFunction(new
                CosplayVideoResolutionExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("cosplay_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
                        "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        register.registerFunction(new
                CosplayVideoResolutionExtension(null, functionConfiguration), config);

        //gesture action
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("argesture_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.argesture.ARGestureVideoMode"})
                .supportedCamera(2)
                .supportedEntryType(48);
        // ARGestureVideoResolutionExtension is registered for the gesture mode on both camera
        // values and is reused below for the AR 3D object, star and cartoon modes.
        register.registerFunction(new
                ARGestureVideoResolutionExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("argesture_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.argesture.ARGestureVideoMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        register.registerFunction(new
                ARGestureVideoResolutionExtension(null, functionConfiguration), config);

        // animoji
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("animoji_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.animoji.AnimojiVideoMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        // Animoji video is registered for camera value 1 only, with no camera value 2 counterpart.
        register.registerFunction(new
                AnimojiVideoResolutionExtension(null, functionConfiguration), config);

        // AR 3DObject
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("ar_3dobject_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.ar.AR3DObjectVideoMode",
                        "com.huawei.camera2.mode.ar.ARStarVideoMode", "com.huawei.camera2.mode.ar.ARCartoonVideoMode"})
                .supportedCamera(2)
                .supportedEntryType(48);
        // Same extension class as the gesture registrations, under a separate function name
        // covering three AR mode classes.
        register.registerFunction(new
                ARGestureVideoResolutionExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("ar_3dobject_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.ar.AR3DObjectVideoMode",
                        "com.huawei.camera2.mode.ar.ARStarVideoMode", "com.huawei.camera2.mode.ar.ARCartoonVideoMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        register.registerFunction(new
                ARGestureVideoResolutionExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("cosplay_gif_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode"})
                .supportedCamera(2)
                .supportedEntryType(48);
        // Cosplay GIF mode is registered on both camera values with CosplayGIFResolutionExtension.
        register.registerFunction(new
                CosplayGIFResolutionExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("cosplay_gif_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        register.registerFunction(new
                CosplayGIFResolutionExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("animoji_gif_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.animoji.AnimojiGIFMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        // Animoji GIF reuses CosplayGIFResolutionExtension under its own function name, for camera
        // value 1 only.
        register.registerFunction(new
                CosplayGIFResolutionExtension(null, functionConfiguration), config);

        // AR 3DAnimoji video
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("ar_3danimoji_video_resolution_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        // The AR 3D animoji video and GIF registrations are camera value 1 only, each with its own
        // extension class.
        register.registerFunction(new
                AR3DAnimojiVideoResolutionExtension(null, functionConfiguration), config);

        // AR 3DAnimoji gif
        functionConfiguration = FunctionConfiguration
                .newInstance()
                .name("ar_3danimoji_gif_extension")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.ar.AR3DAnimojiGifMode"})
                .supportedCamera(1)
                .supportedEntryType(48);
        register.registerFunction(new
                AR3DAnimojiGifResolutionExtension(null, functionConfiguration), config);
    }
}
