/*
 * Registers the beauty functions listed here with the given BuiltinPluginRegister when start runs,
 * all under one shared PluginConfig. Each registration builds a FunctionConfiguration with a
 * function name, a persist type, the mode classes it applies to, an entry type and a camera value,
 * then wraps it in an extension object. Photo, AR, portrait, panorama and video modes get their
 * own entries, mostly registered once for camera value 2 and once for camera value 1. Portrait
 * modes get two entries per combination: a persisted BeautyExtension and a never-persisted
 * portrait extension.
 */
package com.huawei.camera2.function.beauty;

import com.huawei.camera2.api.builtin.BuiltinPluginActivator;
import com.huawei.camera2.api.builtin.BuiltinPluginRegister;
import com.huawei.camera2.api.builtin.PluginConfig;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

/**
 * Activator for plugin beauty
 */
public class Activator implements BuiltinPluginActivator {

    /**
     * Mode class names that get both a portrait-capable BeautyExtension and a never-persisted
     * portrait extension, for each combination of entry type 48 or 15 and camera value 2 or 1.
     */
    private static final String[] PORTRAIT_SUPPORTED_MODES = new String[] {
        "com.huawei.camera2.mode.beauty.BeautyMode", "com.huawei.camera2.mode.beauty.SmartBeautyMode",
        "com.huawei.camera2.mode.beauty.PortraitMovieMode"
    };
    /**
     * Mode class names that get a plain persisted photo BeautyExtension keyed on the face-beauty
     * characteristic, registered for camera values 2 and 1.
     */
    private static final String[] COMMON_BEAUTY_PHOTO_MODES = new String [] {
        "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode"
    };
    /**
     * AR photo mode class names, registered like COMMON_BEAUTY_PHOTO_MODES under the photo
     * function name with the face-beauty characteristic.
     */
    private static final String[] AR_BEAUTY_PHOTO_MODES = new String [] {
        "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode",
        "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode",
        "com.huawei.camera2.mode.argesture.ARGesturePhotoMode",
        "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode"
    };
    /**
     * AR video mode class names, registered under the video function name and paired with the
     * video-beauty characteristic instead of the face-beauty one.
     */
    private static final String[] AR_BEAUTY_VIDEO_MODES = new String [] {
        "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode",
        "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode",
        "com.huawei.camera2.mode.argesture.ARGestureVideoMode"
    };
    /**
     * Reassigning functionConfiguration only rebinds the local variable, so the object already
     * passed to registerFunction is not replaced by the next builder chain.
     */
    @Override
    public void start(BuiltinPluginRegister register) {
        // This one PluginConfig instance is passed to every registerFunction call in this method.
        PluginConfig config = new PluginConfig("com.huawei.camera2.function.beauty.BeautyService", "1.0.0");
        FunctionConfiguration functionConfiguration ;

        // Computed once from the back camera characteristics and passed only to the four portrait
        // BeautyExtension constructors; it is true when the portrait-video bokeh-shape feature is
        // reported as unsupported.
        boolean isShowBack = !CameraUtil.isCameraPortraitVideoBokehShapeSupported
                (CameraUtil.getBackCameraCharacteristics());
        // photo mode
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(COMMON_BEAUTY_PHOTO_MODES)
                .supportedEntryType(48)
                .supportedCamera(2);
        // First of the common-photo pair; its camera value 1 twin is registered further down,
        // after the portrait and AR entries.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(48)
                .supportedCamera(2);
        // The object registered is the value returned by supportPortrait(), not the bare
        // constructor result.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration, isShowBack)
                .supportPortrait(), config);
        //for portrait don't need to persist for photo mode
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_never")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(48)
                .supportedCamera(2);
        // Same modes, entry type and camera value as the registration above but persist_never, so
        // two functions named beauty_extension_photo cover these modes.
        register.registerFunction(new BeautyPortraitBackExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(AR_BEAUTY_PHOTO_MODES)
                .supportedEntryType(48)
                .supportedCamera(2);
        // AR photo modes reuse the persisted face-beauty setup, without portrait support or
        // isShowBack.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(AR_BEAUTY_PHOTO_MODES)
                .supportedEntryType(48)
                .supportedCamera(1);
        // Camera value 1 counterpart of the AR photo registration above.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(COMMON_BEAUTY_PHOTO_MODES)
                .supportedEntryType(48)
                .supportedCamera(1);
        // Camera value 1 counterpart of the common photo registration at the top of the method.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(48)
                .supportedCamera(1);
        // Camera value 1 portrait pair; its never-persisted half uses
        // BeautyPortraitFrontExtension, where camera value 2 used BeautyPortraitBackExtension.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration, isShowBack)
                .supportPortrait(), config);
        //for portrait don't need to persist for photo mode
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_never")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(48)
                .supportedCamera(1);
        register.registerFunction(new BeautyPortraitFrontExtension(null, functionConfiguration), config);

        // When CameraUtil.isFrontPanoramaBeautySupported() returns false, no beauty function is
        // registered for FrontPanoramaMode at all.
        if (CameraUtil.isFrontPanoramaBeautySupported()) {
            functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                    .persistType("persist_forever")
                    .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama.front.FrontPanoramaMode"})
                    .supportedEntryType(48)
                    .supportedCamera(1);
            register.registerFunction(new BeautyExtension(null,
                    CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration), config);
        }
        // The portrait pairs are repeated with entry type 15 for camera values 2 and 1, so the
        // portrait modes are covered under both entry types.
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(15)
                .supportedCamera(2);
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration, isShowBack)
                .supportPortrait(), config);
        //for portrait don't need to persist for photo mode
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_never")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(15)
                .supportedCamera(2);
        register.registerFunction(new BeautyPortraitBackExtension(null, functionConfiguration), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(15)
                .supportedCamera(1);
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED, functionConfiguration, isShowBack)
                .supportPortrait(), config);
        //for portrait don't need to persist for photo mode
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_never")
                .specificSupportedMode(PORTRAIT_SUPPORTED_MODES)
                .supportedEntryType(15)
                .supportedCamera(1);
        register.registerFunction(new BeautyPortraitFrontExtension(null, functionConfiguration), config);

        // video mode

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_video")
                .persistType("persist_forever")
                .specificSupportedMode(AR_BEAUTY_VIDEO_MODES)
                .supportedEntryType(48)
                .supportedCamera(2);
        // AR video modes use HUAWEI_VIDEO_BEAUTY_SUPPORTED; unlike VideoMode further down, no
        // default level is set here.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED, functionConfiguration), config);


        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_video")
                .persistType("persist_forever")
                .specificSupportedMode(AR_BEAUTY_VIDEO_MODES)
                .supportedEntryType(48)
                .supportedCamera(1);
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED, functionConfiguration), config);

        // 3D panoramo
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_3d_panoramo")
                .persistType("persist_forever")
                .supportedCamera(2)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama3d.Panorama3DMode"})
                .supportedEntryType(48);
        // Camera value 2 in Panorama3DMode has its own function name and a default beauty level of
        // 0; the value returned by setDefaultBeautyLevel is what gets registered.
        register.registerFunction(new BeautyExtension(null, CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED,
                functionConfiguration).setDefaultBeautyLevel(0), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_photo")
                .persistType("persist_forever")
                .supportedCamera(1)
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.panorama3d.Panorama3DMode"})
                .supportedEntryType(48);

        // Camera value 1 in Panorama3DMode is registered under beauty_extension_photo and keeps
        // the extension's own default level.
        register.registerFunction(new BeautyExtension(null, CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_SUPPORTED,
                functionConfiguration), config);

        // video mode
        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_video")
                .persistType("persist_forever")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode"})
                .supportedEntryType(48)
                .supportedCamera(2);
        // Plain VideoMode starts at default beauty level 0 and is flagged with
        // setIsNormalVideoMode(true); the result of the last chained setter is registered.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED, functionConfiguration)
                .setDefaultBeautyLevel(0)
                .setIsNormalVideoMode(true), config);

        functionConfiguration = FunctionConfiguration.newInstance().name("beauty_extension_video")
                .persistType("persist_forever")
                .specificSupportedMode(new String[]{"com.huawei.camera2.mode.video.VideoMode"})
                .supportedEntryType(48)
                .supportedCamera(1);
        // Camera value 1 counterpart of the VideoMode registration, with the same default level
        // and flag.
        register.registerFunction(new BeautyExtension(null,
                CameraCharacteristicsEx.HUAWEI_VIDEO_BEAUTY_SUPPORTED, functionConfiguration)
                .setDefaultBeautyLevel(0)
                .setIsNormalVideoMode(true), config);
    }
}
