/*
 * Maps camera mode class names to the integer scene values that get written into capture metadata,
 * and keeps a reverse map from value back to a name. A static block fills sceneModeMap once at
 * class load and then derives sceneModeIntegerStringMap from it, so both maps are process-wide
 * shared state. writeModeName looks a name up, swaps the two distributed modes for the photo and
 * video values, and sets the result on a mode's capture and preview flows; getSceneModeEnum is a
 * plain lookup that falls back to 0. Many names share one value, so a value alone does not
 * identify a single mode.
 */
package com.huawei.camera2.utils;

import app.ui.CaptureMetadataKeys;

import android.util.ArrayMap;

import com.huawei.camera2.api.plugin.core.Mode;

import java.util.Map;

/**
 * Util class for camera scene mode
 */
public class CameraSceneModeUtil {
    // the camera AIScene index num
    public static final int NORMAL_PHOTO_TAG = 0;
    /**
     * Normal video shares 28 with VelsaLiaMode, UnderWaterRecordingMode and the Round and
     * Vlog video modes, so this value alone cannot tell those modes apart.
     */
    public static final int NORMAL_VIDEO_TAG = 28;
    /**
     * Underwater photo, burst and video reuse 0, 1 and 28, so their map entries write the same
     * scene values as PhotoMode, BurstMode and VideoMode.
     */
    private static final int UNDER_WATER_PHOTO_TAG = 0;                          // the same as NORMAL_PHOTO
    private static final int UNDER_WATER_BURST_TAG = 1;                          // the same as NORMAL_BURST_TAG
    private static final int UNDER_WATER_VIDEO_TAG = 28;                         // the same as NORMAL_VIDEO_TAG
    private static final int NORMAL_BURST_TAG = 1;
    private static final int PRO_PHOTO_MODE_TAG = 2;
    private static final int WHITE_BLACK_TAG = 4;
    /**
     * 59 is put under no name in the map and reaches callers only through getUltraSnapshotTag, so
     * the reverse map has no entry for it.
     */
    private static final int ULTRA_SNAPSHOT_TAG = 59;
    private static final int HDR_PHOTO_TAG = 5;
    private static final int D3D_MODEL_TAG = 6;
    private static final int SUPER_NIGHT_TAG = 7;                                // Back Super Night Mode
    private static final int FRONT_SUPER_NIGHT_TAG = 7;                          // the same as SUPER_NIGHT_TAG
    private static final int SMART_SUPER_NIGHT_TAG = 7;                          // the same as SUPER_NIGHT_TAG
    private static final int BACK_PANORAMA_TAG = 8;
    /**
     * Front and back panorama both write 8, so the value does not say which camera faces the
     * scene.
     */
    private static final int FRONT_PANORAMA_TAG = 8;
    private static final int LIGHT_PAINTING_TAG = 9;
    private static final int LIGHT_PAINTING_CAR_TAG = 9;                         // the same as LIGHT_PAINTING_TAG
    private static final int LIGHT_PAINTING_STAR_TAG = 10;
    private static final int LIGHT_PAINTING_WATER_TAG = 11;
    private static final int LIGHT_PAINTING_LIGHT_TAG = 12;
    private static final int LIGHT_PAINTING_LIGHTNING_TAG = 71;
    private static final int WATER_MARK_TAG = 13;
    private static final int VOICE_PHOTO_TAG = 14;
    private static final int DOCUMENT_RECOGNITION_TAG = 15;
    public static final int BEAUTY_TAG = 16;
    private static final int FILTER_EFFECT_TAG = 17;
    private static final int FOOD_TAG = 18;
    private static final int WIDE_APERTURE_PHOTO_TAG = 19;
    private static final int LIVE_PHOTO_TAG = 20;
    private static final int SMART_BEAUTY_TAG = 23;                             // Face beautify
    private static final int PORTRAIT_TAG = 23;                                 // the same as SMART_BEAUTY_TAG
    private static final int OBJECT_RECOGNITION_TAG = 24;                       //Intelligent recognition
    private static final int FREEDOM_CREATION_MODE_TAG = 28;                    //freedom creation photo
    private static final int WIDE_APERTURE_VIDEO_TAG = 29;                      // WideAperture video
    private static final int BEAUTY_VIDEO_TAG = 30;                             // beauty video
    private static final int PRO_VIDEO_MODE_TAG = 31;
    private static final int MONO_NORMAL_VIDEO_TAG = 60;
    private static final int MONO_PRO_VIDEO_MODE_TAG = 61;
    private static final int MONO_NAME_PERFORMANCE_PHOTO_TAG = 62;
    private static final int TIME_LAPSE_TAG = 32;
    private static final int FREEDOM_CREATION_TIME_LAPSE_TAG = 32;
    /**
     * 33 is also the value of SUPER_SLOW_MOTION_TAG and FREEDOM_CREATION_SLOW_TAG, so a caller
     * comparing against this public value matches all three slow motion names in the map.
     */
    public static final int SLOW_MOTION_TAG = 33;
    private static final int FREEDOM_CREATION_SLOW_TAG = 33;
    private static final int SUPER_SLOW_MOTION_TAG = 33;
    private static final int APERTURE_WHITE_BLACK_TAG = 34;                     // Aperture WhiteBlack
    private static final int BEAUTY_WHITE_BLACK_TAG = 35;                       // Beauty WhiteBlack
    private static final int PRO_WHITE_BLACK_PHOTO_MODE = 36;                   // DalleDex Photo mode
    private static final int FILTER_EFFECT_VIDEO_TAG = 37;                      // video filter
    private static final int SUPER_CAMERA_TAG = 42;                              // super camera
    private static final int SUPER_CAMERA_OTHERS_TAG = 42;                       // the same as SUPER_CAMERA_TAG
    private static final int SUPER_CAMERA_NIGHT_TAG = 43;                        // super camera night mode
    private static final int SUPER_CAMERA_BACK_LIGHT_TAG = 44;                   // super camera backlight mode
    private static final int SUPER_CAMERA_WATER_TAG = 45;                        // super camera water mode
    private static final int SUPER_CAMERA_PORTRAIT_TAG = 46;
    public static final int SUPER_MACRO_TAG = 47;                                // super macro mode
    private static final int SUPER_MACRO_VIDEO_TAG = 68;                        // super macro video
    /**
     * 69 and 70 differ from the map's macro values 47 and 68, so a lookup by SuperMacroMode or
     * SuperMacroVideoMode never returns them.
     */
    public static final int SUPER_MACRO_PHOTO = 69;                             // super macro photo
    public static final int SUPER_MACRO_VIDEO = 70;                             // super macro video
    /**
     * Written for all nine dual-video names below, which therefore cannot be told apart by value.
     */
    private static final int DUAL_VIDEO_MODE_RANK = 50;                         // dual video
    private static final int AIMAGICSKY_MODE_TAG = 51;                          // AI MagicSky video
    public static final int AI_ULTRA_PHOTO_MODE_TAG = 52;                       // AI Ultra Photo
    public static final int ULTRA_HIGH_PIXEL_MODE_TAG = 53;                     // Ultra High Pixel mode
    public static final int AI_TRACKING_MODE_TAG = 55;
    public static final int STORY_MODE_TAG = 56;
    public static final int SUPER_STABILIZER_MODE_TAG = 57;
    private static final int FRONT_BEAUTY_SUPER_SLOW_TAG = 58;
    /**
     * 54 appears under no map name and is handed out only by getDualStreamPortraitBlurTag.
     */
    private static final int DUAL_STREAM_PORTRAIT_BLUR_TAG = 54;               // beauty the background
    private static final int FLUORESCENCE_TAG = 67;
    private static final int FOLD_PHOTO_TAG = 66;
    private static final int FOLD_PORTRAIT_TAG = 73;
    private static final int PORTRAIT_SLOW_SHUTTER_TAG = 65;
    /**
     * The map stores 63 and 64 for the distributed modes, but writeModeName writes the photo and
     * video values in their place, so these come back only from getSceneModeEnum or direct map
     * reads.
     */
    public static final int DISTRIBUTED_PHOTO_TAG = 63;
    public static final int DISTRIBUTED_VIDEO_TAG = 64;


    //This used to record the scene current scene mode
    private static ArrayMap<String, Integer> sceneModeMap = new ArrayMap<>();
    /**
     * Built from sceneModeMap at the end of the static block; because several names share a value,
     * each value keeps only one name, the one the loop reaches last in ArrayMap's internal order,
     * which need not be the order of the puts.
     */
    private static ArrayMap<Integer, String> sceneModeIntegerStringMap = new ArrayMap<>();

    private static final String TAG = CameraSceneModeUtil.class.getSimpleName();

    /**
     * Holds only static state and methods, so no instance is ever created.
     */
    private CameraSceneModeUtil() {
    }

    static {
        // A name put twice would keep only its later value, while one value under many different
        // names is normal throughout this table.
        sceneModeMap.put("com.huawei.camera2.mode.photo.PhotoMode", NORMAL_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.burst.BurstMode", NORMAL_BURST_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.prophoto.ProPhotoMode", PRO_PHOTO_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", WHITE_BLACK_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.hdr.HdrMode", HDR_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", SUPER_NIGHT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", FRONT_SUPER_NIGHT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode", SMART_SUPER_NIGHT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", BACK_PANORAMA_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode", FRONT_PANORAMA_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.lightpainting.LightPaintingMode", LIGHT_PAINTING_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.lightpainting.LightPaintingCarMode", LIGHT_PAINTING_CAR_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.lightpainting.LightPaintingStarMode", LIGHT_PAINTING_STAR_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.lightpainting.LightPaintingWaterMode", LIGHT_PAINTING_WATER_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.lightpainting.LightPaintingLightMode", LIGHT_PAINTING_LIGHT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.lightpainting.LightPaintingLightningMode",
            LIGHT_PAINTING_LIGHTNING_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.sticker.StickerMode", WATER_MARK_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.voicephoto.VoicePhotoMode", VOICE_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
            DOCUMENT_RECOGNITION_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.filtereffect.FilterEffectMode", FILTER_EFFECT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.food.FoodMode", FOOD_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", WIDE_APERTURE_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.livephoto.LivePhotoMode", LIVE_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.beauty.BeautyMode", SMART_BEAUTY_TAG);
        // BeautyMode, SmartBeautyMode and, further down, FrontSubPortraitBokehMode all map to 23.
        sceneModeMap.put("com.huawei.camera2.mode.beauty.SmartBeautyMode", SMART_BEAUTY_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode", OBJECT_RECOGNITION_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.video.VideoMode", NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode", WIDE_APERTURE_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.nortarel.NortaRelMode", BEAUTY_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.provideo.ProVideoMode", PRO_VIDEO_MODE_TAG);
        // The three time-lapse names share 32.
        sceneModeMap.put("com.huawei.camera2.mode.timelapse.TimeLapseMode", TIME_LAPSE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.timelapse.TimeLapseProMode", TIME_LAPSE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse", TIME_LAPSE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.slowmotion.SlowMotionMode", SLOW_MOTION_TAG);
        // VelsaLiaSlowMotion uses SLOW_MOTION_TAG, and SuperSlowMotionMode also resolves to
        // 33, so all three slow motion names write the same value.
        sceneModeMap.put("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion", SLOW_MOTION_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", SUPER_SLOW_MOTION_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode", APERTURE_WHITE_BLACK_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode", BEAUTY_WHITE_BLACK_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
            PRO_WHITE_BLACK_PHOTO_MODE);
        sceneModeMap.put("com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode",
            FILTER_EFFECT_VIDEO_TAG);
        // SuperCameraMode and SuperCameraOtherMode both write 42; the night, backlight and water
        // variants below get 43, 44 and 45.
        sceneModeMap.put("com.huawei.camera2.mode.supercamera.SuperCameraMode", SUPER_CAMERA_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supercamera.SuperCameraOtherMode",
            SUPER_CAMERA_OTHERS_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supercamera.SuperCameraNightMode",
            SUPER_CAMERA_NIGHT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supercamera.SuperCameraBacklightMode",
            SUPER_CAMERA_BACK_LIGHT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supercamera.SuperCameraWaterMode",
            SUPER_CAMERA_WATER_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supermacro.SuperMacroMode", SUPER_MACRO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode",
            SUPER_MACRO_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode",
            DUAL_VIDEO_MODE_RANK);
        sceneModeMap.put("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode",
            AIMAGICSKY_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
            AI_ULTRA_PHOTO_MODE_TAG);

        sceneModeMap.put("com.huawei.camera2.mode.underwater.UnderWaterMode",
            UNDER_WATER_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.underwater.UnderWaterBurstMode",
            UNDER_WATER_BURST_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.underwater.UnderWaterRecordingMode",
            UNDER_WATER_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", ULTRA_HIGH_PIXEL_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.smartfollow.SmartFollowMode", AI_TRACKING_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.story.StoryMode", STORY_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.syrovik.SyroVikMode",
                SUPER_STABILIZER_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode",
                FRONT_BEAUTY_SUPER_SLOW_TAG);
        // FREEDOM_CREATION_MODE_TAG is 28, the normal video value.
        sceneModeMap.put("com.huawei.camera2.mode.velsalia.VelsaLiaMode",
                FREEDOM_CREATION_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode",
                PORTRAIT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
                MONO_NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                MONO_PRO_VIDEO_MODE_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.performance.PerformanceMode",
                MONO_NAME_PERFORMANCE_PHOTO_TAG);
        // The map keeps 63 here; the swap to the photo value happens only inside writeModeName.
        sceneModeMap.put("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
                DISTRIBUTED_PHOTO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode",
                DISTRIBUTED_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.round.RoundPhotoMode",
                FOLD_PHOTO_TAG);
        // RoundVideoMode uses 28, while its photo and portrait siblings get 66 and 73.
        sceneModeMap.put("com.huawei.camera2.mode.round.RoundVideoMode",
                NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.round.RoundPortraitMode",
                FOLD_PORTRAIT_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode",
                PORTRAIT_SLOW_SHUTTER_TAG);
        // The five vlog names from here down all write 28, the normal video value.
        sceneModeMap.put("com.huawei.camera2.mode.vlog.VlogSingleVideoMode",
                NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.video.VlogToolVideo",
                NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.video.VlogMivoViaMode",
                NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.vlog.VlogMode",
                NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode",
                NORMAL_VIDEO_TAG);
        sceneModeMap.put("com.huawei.camera2.mode.fluorescence.FluorescenceMode",
                FLUORESCENCE_TAG);
        //Initialize the mapping of sceneModeIntegerStringMap
        for (Map.Entry<String, Integer> entry : sceneModeMap.entrySet()) {
            // Runs after every put above, so an entry added below this loop would be in
            // sceneModeMap but missing from the reverse map; for a shared value each later entry
            // replaces the name stored by an earlier one.
            sceneModeIntegerStringMap.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * write mode name
     *
     * @param mode current mode
     * @param modeName current mode name which was written in the field modeName in the mode class
     */
    public static void writeModeName(Mode mode, String modeName) {
        // A null mode returns before any lookup, so nothing is logged.
        if (mode == null) {
            return;
        }
        // Unknown or null names return without touching either flow, so whatever scene value the
        // mode already had stays as it was.
        if (sceneModeMap.get(modeName) == null) {
            Log.debug(TAG, "writeModeName() sceneModeMap.get(modeName) == null");
            return;
        }
        // Unboxing cannot fail here because the null case returned above.
        int tag = sceneModeMap.get(modeName);
        // The logged value is read before the distributed-mode swap, so for those two modes it
        // differs from what is written.
        Log.debug(TAG, "writeModeName(mode，modeName) modeName = " + modeName + "  camera scene key value = " + tag);
        // distributed camera modes write the normal photo and video scene values
        if ("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(modeName)) {
                // For example, DistributedPhotoMode reads 63 above and becomes PhotoMode's 0 here;
                // DistributedVideoMode below goes from 64 to VideoMode's 28.
                tag = sceneModeMap.get("com.huawei.camera2.mode.photo.PhotoMode");
        }
        if ("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(modeName)) {
                tag = sceneModeMap.get("com.huawei.camera2.mode.video.VideoMode");
        }
        // car products do not get the camera scene written here
        if (!ProductTypeUtil.isCarProduct()) {
            // The same value goes to both the capture flow and the preview flow, so both carry one
            // scene key.
            Mode.CaptureFlow previewAfUnlockCapture3aFlow = mode.getCaptureFlow();
            previewAfUnlockCapture3aFlow.setParameter(CaptureMetadataKeys.cameraSceneMode, tag);
            mode.getPreviewFlow().setParameter(CaptureMetadataKeys.cameraSceneMode, tag);
            // Called only after the parameter is set on the preview flow, so this call runs with
            // the new scene value already set.
            mode.getPreviewFlow().capture(null);
        }
    }

    public static int getWideApertureVideoTag() {
        return WIDE_APERTURE_VIDEO_TAG;
    }

    /**
     * Returns 28, which is also the value for VelsaLia, underwater recording, round video and the
     * vlog modes, so a match does not mean VideoMode itself.
     */
    public static int getVideoTag() {
        return NORMAL_VIDEO_TAG;
    }

    /**
     * 59 has no name in either map, so passing it to the reverse map's get returns null.
     */
    public static int getUltraSnapshotTag() {
        return ULTRA_SNAPSHOT_TAG;
    }

    /**
     * get the dualstream portrait blur tag
     *
     * @return dualstream portrait blur tag
     */
    public static int getDualStreamPortraitBlurTag() {
        return DUAL_STREAM_PORTRAIT_BLUR_TAG;
    }

    /**
     * get SceneMode Enum value
     *
     * @return SceneMode Enum value
     */
    public static int getSceneModeEnum(String modeName) {
        // Unknown names return 0, the same value as PhotoMode and UnderWaterMode, so a 0 result
        // cannot tell a photo mode from a name that is not in the map.
        if (sceneModeMap.get(modeName) == null) {
            Log.debug(TAG, "getSceneModeEnum sceneModeMap.get(modeName) == null");
            return 0;
        }
        // Unlike writeModeName, no distributed-mode swap happens here, so DistributedPhotoMode
        // yields 63.
        return sceneModeMap.get(modeName);
    }

    /**
     * get the map sceneModeMap
     *
     * @return the sceneModeMap
     */
    public static ArrayMap<String, Integer> getSceneModeMap() {
        // Returns the shared map itself rather than a copy, so a caller's put changes later
        // lookups in writeModeName and getSceneModeEnum but never reaches the reverse map, which
        // is built only once.
        return sceneModeMap;
    }

    /**
     * get the map sceneModeIntegerStringMap
     *
     * @return the sceneModeIntegerStringMap
     */
    public static Map<Integer, String> getSceneModeIntegerStringMap() {
        // Also the live shared map; for a value used by several names it holds only one of them,
        // for example a single name for 28 out of the nine entries mapped to it.
        return sceneModeIntegerStringMap;
    }
}
