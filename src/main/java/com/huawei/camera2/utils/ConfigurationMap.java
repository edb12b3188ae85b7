/*
 * Holds fixed lookup tables that turn a camera mode's full class name, or a settings FeatureId,
 * into the short reporting name and integer event id used for reporting. Two maps are filled once
 * by static initializers when the class loads, and afterwards the methods here only read them:
 * MODE_MAP is keyed by class name string and SETTING_FUNCTION_MAP by FeatureId. Mode lookups
 * always return something: an unlisted mode gets UNKNOW_MODE_EVENT_ID and a name from
 * CaptureParameter.simplifyModeName. Setting lookups dereference the entry directly, so a
 * FeatureId must be listed, which isFunctionSettingefined reports, before its getters are called.
 * Which twin-video entries and ids exist depends on what CustUtil.isVlogModeSupported() returns at
 * class load.
 */
package com.huawei.camera2.utils;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.function.FeatureId;

import java.util.Map;

/**
 * Configuration map. Used for store the static relationship.
 */
public class ConfigurationMap {
    /**
     * Setting-function event ids: small values below 100 that serve as FunctionItem values in
     * SETTING_FUNCTION_MAP. Several FeatureIds share one id, so an id alone does not always tell
     * which setting was reported. These numbers are the reported data itself, so changing a value
     * changes what gets reported, not just the code.
     */
    private static final int ASSIST_FOCUS_FLASH_EVENT_ID = 1;
    private static final int ASSIST_LINE_EVENT_ID = 2;
    private static final int AUTO_WATERMARK_EVENT_ID = 3;
    private static final int BACK_PANORAMA_DIRECTION_EVENT_ID = 4;
    private static final int COLOR_MODE_EVENT_ID = 6;
    private static final int VIDEO_FPS_EVENT_ID = 7;
    private static final int EFFECT_EXTENSION_EVENT_ID = 8;
    private static final int HORIZONTAL_LEVEL_EVENT_ID = 9;
    private static final int LOCATION_EVENT_ID = 10;
    private static final int MIRROR_EVENT_ID = 13;
    private static final int PORTRAIT_MODE_EVENT_ID = 15;
    /**
     * Public, unlike most ids here, so other classes can read this id directly without going
     * through a FeatureId lookup; inside this class it is the value for FeatureId.PREFER_STORAGE.
     */
    public static final int PREFER_STORAGE_EVENT_ID = 16;
    private static final int RAPID_CAPTURE_EVENT_ID = 17;
    private static final int RAW_EVENT_ID = 18;
    private static final int SMILE_CAPTURE_EVENT_ID = 19;
    private static final int SUPER_NIGHT_ISO_EVENT_ID = 20;
    private static final int SUPER_NIGHT_SHUTTER_EVENT_ID = 21;
    private static final int WATER_DROP_TIMER_CAPTURE_EVENT_ID = 23;
    private static final int TOUCH_CAPTURE_EVENT_ID = 24;
    private static final int VIDEO_STABILIZER_EVENT_ID = 25;
    private static final int VIDEO_ENCODE_EVENT_ID = 26;
    private static final int VOICE_CAPTURE_EVENT_ID = 27;
    private static final int VOLUME_KEY_EVENT_ID = 29;
    //3011 is not a event id ,is a mode id
    private static final int PERFORMANCE_EVENT_ID = 3011;
    private static final int FAIR_LIGHT_EVENT_ID = 30;
    private static final int BOKEH_SPOT_EVENT_ID = 31;
    private static final int SETTING_ENTRY_EVENT_ID = 32;
    private static final int MASTER_AI_EVENT_ID = 33;
    private static final int BEAUTY_SWITCH_EVENT_ID = 34;
    private static final int TRACKING_SHOT_EVENT_ID = 35;
    /**
     * Package-private rather than private, so other classes in this package can read it.
     */
    static final int SMART_ZOOM_EVENT_ID = 36;
    private static final int FRONT_LCD_EVENT_ID = 37;
    private static final int BACK_SKIN_SMOOTH_EVENT_ID = 38;
    private static final int DUAL_VIDEO_PICINPIC_EVENT_ID = 39;
    private static final int RESOLUTION_EVENT_ID = 40;
    private static final int FLASH_EVENT_ID = 41;
    private static final int SENSOR_HDR_EVENT_ID = 42;
    private static final int MUTE_EVENT_ID = 43;
    private static final int BUTTON_BEST_MOMENT_EVENT_ID = 45;
    private static final int SUPER_SLOW_MOTION_TRIGGER_EVENT_ID = 46;
    private static final int VIDEO_VDR_EVENT_ID = 47;
    private static final int OIS_EVENT_ID = 48;
    private static final int WHITE_BALANCE_EVENT_ID = 49;
    private static final int ISO_EVENT_ID = 50;
    private static final int SMART_CAPTURE_ENTRY_EVENT_ID = 51;
    private static final int APERTURE_LEVEL_EVENT_ID = 52;
    private static final int AI_MOVIE_EVENT_ID = 53;
    private static final int AI_VIDEO_SPEED_EVENT_ID = 54;
    private static final int TIME_LAPSE_INTERVAL_EVENT_ID = 55;
    private static final int TIME_LAPSE_DURATION_EVENT_ID = 56;

    /**
     * Declared out of numeric order with the next constant; declaration order has no effect, only
     * the values matter.
     */
    private static final int TWO_PIC_CAPTURE_BUTTON_EVENT_ID = 60;
    private static final int MOVE_CAPTURE_BUTTON_EVENT_ID = 59;

    private static final int BEAUTY_LEVEL_EVENT_ID = 58;
    private static final int AI_ULTRA_SWITCHER_EVENT_ID = 65;
    private static final int FREEDOM_CREATION_VIDEO_SPEED_EVENT_ID = 66;

    private static final int FPS_SIZE_SHOW_EVENT_ID = 77;
    private static final int STORY_CREATER_ENTRY_EVENT_ID = 78;
    private static final int GIF_ENTRY_EVENT_ID = 79;
    private static final int AR_MUSIC_EVENT_ID = 80;
    private static final int SUPER_STABILIZER_ENTRY_EVENT_ID = 81;
    /**
     * The entry's id 82 is separate from SUPER_MACRO_EVENT_ID 1366, so the setting entry and the
     * SuperMacroMode mode report under different ids.
     */
    private static final int SUPER_MACRO_ENTRY_EVENT_ID = 82;

    /**
     * getReportModeEventId returns this for any class name without a MODE_MAP entry; it is public
     * so callers can compare a result against it.
     */
    public static final int UNKNOW_MODE_EVENT_ID = 1300;
    /**
     * Mode event ids, mostly in the 1300 range, used as ModeItem values. Some are shared by more
     * than one mode; for example, TIME_LAPSE_EVENT_ID is used by both TimeLapseMode and
     * TimeLapseProMode.
     */
    private static final int PHOTO_MODE_EVENT_ID = 1301;
    private static final int VIDEO_MODE_EVENT_ID = 1302;
    private static final int BEAUTY_MODE_EVENT_ID = 1303;
    private static final int BEAUTY_VIDEO_MODE_EVENT_ID = 1304;
    private static final int WHITE_BLACK_MODE_EVENT_ID = 1305;
    private static final int PRO_PHOTO_MODE_EVENT_ID = 1306;
    private static final int PRO_VIDEO_MODE_EVENT_ID = 1307;
    private static final int PRO_WHITE_BLACK_MODE_EVENT_ID = 1308;
    private static final int APERTURE_PHOTO_MODE_EVENT_ID = 1309;
    private static final int APERTURE_VIDEO_MODE_EVENT_ID = 1310;
    private static final int HDR_PHOTO_EVENT_ID = 1311;
    private static final int DOCUMENT_RECOGNITION_EVENT_ID = 1312;
    private static final int VOICE_PHOTO_EVENT_ID = 1313;
    private static final int TIME_LAPSE_EVENT_ID = 1314;
    private static final int ZALNORIA_EVENT_ID = 1315;
    private static final int WATER_MARK_EVENT_ID = 1316;
    private static final int LIGHTPAINTING_EVENT_ID = 1317;
    private static final int FOOD_EVENT_ID = 1318;
    private static final int SLOW_MOTION_EVENT_ID = 1319;
    private static final int FRONT_PANORAMA_EVENT_ID = 1320;
    private static final int BACK_PANORAMA_EVENT_ID = 1321;
    private static final int NORMAL_BURST_EVENT_ID = 1322;
    private static final int OBJECTRECOGNITION_EVENT_ID = 1323;
    private static final int APERTURE_WHITEBLACK_EVENT_ID = 1325;
    private static final int MAKE_UP_EVENT_ID = 1326;
    private static final int BEAUTY_WHITEBLACK_EVENT_ID = 1327;
    private static final int SUPER_SLOW_MOTION_EVENT_ID = 1331;
    private static final int SMART_ZALNORIA_EVENT_ID = 1332;
    private static final int SMART_BEAUTY_EVENT_ID = 1333;
    private static final int SMART_WIDE_APERTURE_PHOTO_EVENT_ID = 1334;
    private static final int ARGESTURE_PHOTO_MODE_EVENT_ID = 1335;
    private static final int ARGESTURE_VIDEO_MODE_EVENT_ID = 1336;
    private static final int SMART_LIGHTPAINTING_EVENT_ID = 1337;
    private static final int FILTER_EFFECT_EVENT_ID = 1339;
    private static final int LIVE_PHOTO_EVENT_ID = 1340;
    private static final int PORTRAIT_MOVIE_EVENT_ID = 1356;
    private static final int AIMAGICSKY_MODE_EVENT_ID = 1357;
    private static final int UNDER_WATER_MODE_EVENT_ID = 1363;
    private static final int UNDER_WATER_RECORDING_MODE_EVENT_ID = 1364;
    private static final int UNDER_WATER_BURST_MODE_EVENT_ID = 1365;
    private static final int SUPER_MACRO_EVENT_ID = 1366;
    private static final int SUPER_MACRO_VIDEO_EVENT_ID = 1267;
    private static final int SUPER_CAMERA_EVENT_ID = 1367;
    private static final int ULTRA_HIGH_PIXEL_EVENT_ID = 1369;
    private static final int AI_ULTRA_PHOTO_EVENT_ID = 1370;
    private static final int PORTRAIT_SLOW_SHUTTER_MODE_EVENT_ID = 1372;

    /**
     * Public event id shared by three back-as-front FeatureIds in SETTING_FUNCTION_MAP, which all
     * also report the key "back_as_front", so reports cannot tell those three apart.
     */
    public static final int BACK_SELFIE_EVENT = 3063;


    /**
     * These ids sit in the 3000 range, like the round and distributed modes: DalleDexVideoMode
     * reports 3006 and WhiteBlackVideoMode reports 3005.
     */
    private static final int PRO_WHITE_BLACK_VIDEO_MODE_EVENT_ID = 3006;
    private static final int WHITE_BLACK_VIDEO_MODE_EVENT_ID = 3005;
    /**
     * Same value as ZALNORIA_EVENT_ID, so the two night modes share one reported event id.
     */
    private static final int FRONT_SUPER_NIGHT_MODE_EVENT_ID = 1315;
    /**
     * The id MODE_MAP stores for SmartFollowMode.
     */
    private static final int AI_TRACKING_EVENT_ID = 1515;

    private static final int STORY_MODE_EVENT_ID = 1502;

    /**
     * Public, so other classes can read it; inside this class it is the value for
     * FeatureId.VIDEO_CUVA_HDR.
     */
    public static final int VIDEO_CUVA_HDR_EVENT_ID = 1113;
    private static final int SUPER_STABILIZER_EVENT_ID = 1525;

    /**
     * These four twin-video ids are used only in the branch taken when
     * CustUtil.isVlogModeSupported() returns false at class load; otherwise those same classes all
     * report FREEDOM_CREATION_MODE_EVENT_ID.
     */
    private static final int WBTWINS_VIDEO_EVENT_ID = 1368;
    private static final int WBTWINS_VIDEO_FRONT_BACK_EVENT_ID = 1520;
    private static final int WBTWINS_VIDEO_PICINPIC_EVENT_ID = 1521;
    private static final int WBTWINS_VIDEO_PICINPIC_SWAP_EVENT_ID = 1522;
    /**
     * Besides the VelsaLia modes, this id also goes to every vlog and twin-video entry when vlog
     * modes are supported, so 1526 alone does not identify the mode; the reporting name does.
     */
    private static final int FREEDOM_CREATION_MODE_EVENT_ID = 1526;

    /**
     * RoundPhotoMode, RoundVideoMode and RoundPortraitMode use these ids (3029, 3030 and the later
     * 3083).
     */
    private static final int ROUND_PHOTO_EVENT_ID = 3029;
    private static final int ROUND_VIDEO_EVENT_ID = 3030;

    private static final int ROUND_PORTRAIT_EVENT_ID = 3083;

    private static final int DISTRIBUTED_PHOTO_MODE_EVENT_ID = 3017;
    private static final int DISTRIBUTED_VIDEO_MODE_EVENT_ID = 3018;
    private static final int FLUORESCENCE_MODE_EVENT_ID = 3039;

    /**
     * A shared reporting key: PHOTO_RESOLUTION and VIDEO_RESOLUTION both map to it and to
     * RESOLUTION_EVENT_ID 40, so those two report identically while their _BOX variants have
     * distinct keys.
     */
    private static final String RESOLUTION = "resolution";

    /**
     * Mode map [key is mode class name, value<<mode`s reporting string name, reporting event id>>]
     */
    private static final Map<String, ModeItem> MODE_MAP = new ArrayMap<String, ModeItem>();
    static {
        // Each key must be the mode's fully qualified class name exactly as the caller passes it,
        // and the stored name is a separate reporting label. A put with a key already present
        // would replace the earlier value; every class name below appears once per branch.
        // Insertion order has no effect on lookups.
        MODE_MAP.put("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode", new ModeItem("DistributedVideoMode", DISTRIBUTED_VIDEO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode", new ModeItem("DistributedPhotoMode", DISTRIBUTED_PHOTO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.photo.PhotoMode", new ModeItem("PhotoMode", PHOTO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.video.VideoMode", new ModeItem("VideoMode", VIDEO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.beauty.BeautyMode", new ModeItem("BeautyMode", BEAUTY_MODE_EVENT_ID));
        // NortaRelMode reports BEAUTY_VIDEO_MODE_EVENT_ID 1304 while its reporting name stays
        // "NortaRelMode".
        MODE_MAP.put("com.huawei.camera2.mode.nortarel.NortaRelMode", new ModeItem("NortaRelMode", BEAUTY_VIDEO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", new ModeItem("WhiteBlackMode", WHITE_BLACK_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode", new ModeItem("WhiteBlackVideoMode", WHITE_BLACK_VIDEO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.prophoto.ProPhotoMode", new ModeItem("ProPhotoMode", PRO_PHOTO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.provideo.ProVideoMode", new ModeItem("ProVideoMode", PRO_VIDEO_MODE_EVENT_ID));
        // Both DalleDex modes report the pro white-black ids 1308 and 3006. The photo mode's label
        // "DalleDexMode" leaves out the "Photo" found in its class name.
        MODE_MAP.put("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode", new ModeItem("DalleDexMode", PRO_WHITE_BLACK_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.dalledex.DalleDexVideoMode", new ModeItem("DalleDexVideoMode", PRO_WHITE_BLACK_VIDEO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode", new ModeItem("AperturePhotoMode", APERTURE_PHOTO_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode", new ModeItem("ApertureVideoMode", APERTURE_VIDEO_MODE_EVENT_ID));
        // The label "HDRMode" differs in letter case from the class simple name HdrMode; reports
        // use the label.
        MODE_MAP.put("com.huawei.camera2.mode.hdr.HdrMode", new ModeItem("HDRMode", HDR_PHOTO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode", new ModeItem("DocumentRecognitionMode", DOCUMENT_RECOGNITION_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.voicephoto.VoicePhotoMode", new ModeItem("VoicePhotoMode", VOICE_PHOTO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.timelapse.TimeLapseMode", new ModeItem("TimeLapseMode", TIME_LAPSE_EVENT_ID));
        // ZalnoRiaMode and FrontZalnoRiaMode both report 1315, because
        // FRONT_SUPER_NIGHT_MODE_EVENT_ID has the same value as ZALNORIA_EVENT_ID.
        MODE_MAP.put("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", new ModeItem("ZalnoRiaMode", ZALNORIA_EVENT_ID));
        // StickerMode reports WATER_MARK_EVENT_ID 1316 under the label "StickerMode".
        MODE_MAP.put("com.huawei.camera2.mode.sticker.StickerMode", new ModeItem("StickerMode", WATER_MARK_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.lightpainting.LightPaintingMode", new ModeItem("LightPaintingMode", LIGHTPAINTING_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.food.FoodMode", new ModeItem("FoodMode", FOOD_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.slowmotion.SlowMotionMode", new ModeItem("SlowMotionMode", SLOW_MOTION_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode", new ModeItem("FrontPanoramaMode", FRONT_PANORAMA_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", new ModeItem("BackPanoramaMode", BACK_PANORAMA_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.burst.BurstMode", new ModeItem("BurstMode", NORMAL_BURST_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode", new ModeItem("ObjectRecognitionMode", OBJECTRECOGNITION_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode", new ModeItem("ApertureWhiteBlackMode", APERTURE_WHITEBLACK_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.makeup.MakeUpMode", new ModeItem("MakeUpMode", MAKE_UP_EVENT_ID));
        // The key is matched character for character against the caller's class name. The reported
        // label "BeautyWhiteBlackMode" is spelled independently of that key.
        MODE_MAP.put("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode", new ModeItem("BeautyWhiteBlackMode", BEAUTY_WHITEBLACK_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", new ModeItem("SuperSlowMotionMode", SUPER_SLOW_MOTION_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode", new ModeItem("SmartZalnoRiaMode", SMART_ZALNORIA_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.beauty.SmartBeautyMode", new ModeItem("SmartBeautyMode", SMART_BEAUTY_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode", new ModeItem("SmartLightPaintingMode", SMART_LIGHTPAINTING_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.filtereffect.FilterEffectMode", new ModeItem("FilterEffectMode", FILTER_EFFECT_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.livephoto.LivePhotoMode", new ModeItem("LivePhotoMode", LIVE_PHOTO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode", new ModeItem("AiMagicSkyMode", AIMAGICSKY_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.underwater.UnderWaterMode", new ModeItem("UnderWaterMode", UNDER_WATER_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.underwater.UnderWaterRecordingMode", new ModeItem("UnderWaterRecordingMode", UNDER_WATER_RECORDING_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.underwater.UnderWaterBurstMode", new ModeItem("UnderWaterBurstMode", UNDER_WATER_BURST_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.supermacro.SuperMacroMode", new ModeItem("SuperMacroMode", SUPER_MACRO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.supermacro.SuperMacroVideoMode", new ModeItem("SuperMacroVideoMode", SUPER_MACRO_VIDEO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", new ModeItem("FrontZalnoRiaMode", FRONT_SUPER_NIGHT_MODE_EVENT_ID));
        // Shares TIME_LAPSE_EVENT_ID 1314 with TimeLapseMode, so the two are told apart only by
        // their reporting names.
        MODE_MAP.put("com.huawei.camera2.mode.timelapse.TimeLapseProMode", new ModeItem("TimeLapseProMode", TIME_LAPSE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.supercamera.SuperCameraMode", new ModeItem("SuperCameraMode", SUPER_CAMERA_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode", new ModeItem("UltraHighPixelMode", ULTRA_HIGH_PIXEL_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode", new ModeItem("AIUltraPhotoMode", AI_ULTRA_PHOTO_EVENT_ID));
        // StoryMode reports 1502, outside the 1300 range used by most modes.
        MODE_MAP.put("com.huawei.camera2.mode.story.StoryMode", new ModeItem("StoryMode", STORY_MODE_EVENT_ID));
        // VelsaLiaMode, VelsaLiaSlowMotion and VelsaLiaTimeLapse all report
        // event id 1526.
        MODE_MAP.put("com.huawei.camera2.mode.velsalia.VelsaLiaMode", new ModeItem("VelsaLiaMode", FREEDOM_CREATION_MODE_EVENT_ID));
        // This class sits in the superslowmotion package, yet it shares the VelsaLia id; the key
        // is still its full class name.
        MODE_MAP.put("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion", new ModeItem("VelsaLiaSlowMotion", FREEDOM_CREATION_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse", new ModeItem("VelsaLiaTimeLapse", FREEDOM_CREATION_MODE_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.fluorescence.FluorescenceMode", new ModeItem("FluorescenceMode",FLUORESCENCE_MODE_EVENT_ID));
        // PortraitSlowShutterMode sits in the beauty package but has its own id, 1372, rather than
        // BeautyMode's 1303.
        MODE_MAP.put("com.huawei.camera2.mode.beauty.PortraitSlowShutterMode", new ModeItem("PortraitSlowShutterMode", PORTRAIT_SLOW_SHUTTER_MODE_EVENT_ID));

        // CHECKSTYLE:OFF
        if (CustUtil.isVlogModeSupported()) {
            // This branch is chosen once, during class initialization. With vlog support,
            // VlogSingleVideoMode and nine twin-video class names are added, and all of them
            // report 1526. For example, WBIxdeZoPicInPicMode then yields id 1526 and the label
            // "WBIxdeZoPicInPicMode".
            MODE_MAP.put("com.huawei.camera2.mode.vlog.VlogSingleVideoMode", new ModeItem("VlogSingleVideoMode", FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",new ModeItem("WbtwinsVideoMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",new ModeItem("WBIxdeZoFrontBackMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",new ModeItem("WBIxdeZoPicInPicMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",new ModeItem("WBIxdeZoPicInPicSwapMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode",new ModeItem("WBIxdeZoFrontFrontMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode",new ModeItem("WBIxdeZoPicInPicFrontMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode",new ModeItem("WBIxdeZoPicInPicSwapFrontMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode",new ModeItem("WBIxdeZoPicInPicBackMode",FREEDOM_CREATION_MODE_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode",new ModeItem("WBIxdeZoPicInPicSwapBackMode",FREEDOM_CREATION_MODE_EVENT_ID));
        } else {
            // Without vlog support, only four twin-video classes are listed, with ids 1368, 1520,
            // 1521 and 1522. VlogSingleVideoMode and variants such as WBIxdeZoFrontFrontMode then
            // have no entry and report 1300 with a simplified name. The support check is read only
            // here, so a later change in its result does not alter the map.
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode",new ModeItem("WbtwinsVideoMode",WBTWINS_VIDEO_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode",new ModeItem("WBIxdeZoFrontBackMode",WBTWINS_VIDEO_FRONT_BACK_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",new ModeItem("WBIxdeZoPicInPicMode",WBTWINS_VIDEO_PICINPIC_EVENT_ID));
            MODE_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",new ModeItem("WBIxdeZoPicInPicSwapMode",WBTWINS_VIDEO_PICINPIC_SWAP_EVENT_ID));
        }
        // CHECKSTYLE:ON

        MODE_MAP.put("com.huawei.camera2.mode.smartfollow.SmartFollowMode", new ModeItem("MelteZoMode", AI_TRACKING_EVENT_ID));
        // SyroVikMode reports SUPER_STABILIZER_EVENT_ID 1525, while the stabilizer entry setting
        // reports SUPER_STABILIZER_ENTRY_EVENT_ID 81.
        MODE_MAP.put("com.huawei.camera2.mode.syrovik.SyroVikMode", new ModeItem("SyroVikMode", SUPER_STABILIZER_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.performance.PerformanceMode", new ModeItem("PerformanceMode", PERFORMANCE_EVENT_ID));
        // All three round modes use labels ending in "SnapMode" instead of their class simple
        // names, with ids 3029, 3030 and 3083.
        MODE_MAP.put("com.huawei.camera2.mode.round.RoundPhotoMode", new ModeItem("PhotoSnapMode", ROUND_PHOTO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.round.RoundVideoMode", new ModeItem("VideoSnapMode", ROUND_VIDEO_EVENT_ID));
        MODE_MAP.put("com.huawei.camera2.mode.round.RoundPortraitMode", new ModeItem("PortraitSnapMode", ROUND_PORTRAIT_EVENT_ID));
    }

    /**
     * Setting function map [key is setting feature id, value<reporting key, setting`s reporting event id>]
     */
    private static final Map<FeatureId, FunctionItem> SETTING_FUNCTION_MAP = new ArrayMap<FeatureId, FunctionItem>();
    static {
        // Each value pairs a reporting key with an event id. A FeatureId missing here makes both
        // getFunctionReport getters throw, so any setting that gets reported needs an entry. Many
        // _BOX variants share the base id but carry their own key; for example, MASTER_AI reports
        // "master_ai" and MASTER_AI_BOX reports "master_ai_box", both with id 33.
        SETTING_FUNCTION_MAP.put(FeatureId.VOICE_CAPTURE_MODE,                 new FunctionItem("voice_capture",       VOICE_CAPTURE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FRONT_LCD,                          new FunctionItem("lcd",                 FRONT_LCD_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FRONT_LCD_BOX,                      new FunctionItem("lcd_box",             FRONT_LCD_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.TOUCH_CAPTURE,                      new FunctionItem("touch_capture",       TOUCH_CAPTURE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SMILE_CAPTURE,                      new FunctionItem("smile_capture",       SMILE_CAPTURE_EVENT_ID));
        // The raw resolution setting and its box variant report RAW_EVENT_ID 18, with keys
        // "composition_raw" and "composition_raw_box".
        SETTING_FUNCTION_MAP.put(FeatureId.COMPOSITION_RAW_RESOLUTION,         new FunctionItem("composition_raw",     RAW_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.COMPOSITION_RAW_RESOLUTION_BOX,     new FunctionItem("composition_raw_box", RAW_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.MUTE,                               new FunctionItem("mute",                MUTE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.LOCATION,                           new FunctionItem("location",            LOCATION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AUTO_WATERMARK,                     new FunctionItem("auto_watermark",      AUTO_WATERMARK_EVENT_ID));
        // The timer setting reports the short key "timer" rather than the FeatureId's name.
        SETTING_FUNCTION_MAP.put(FeatureId.WATER_DROP_TIMER_CAPTURE,           new FunctionItem("timer",               WATER_DROP_TIMER_CAPTURE_EVENT_ID));
        // Reports the public PREFER_STORAGE_EVENT_ID 16 under the key "prefer_to_sdcard".
        SETTING_FUNCTION_MAP.put(FeatureId.PREFER_STORAGE,                     new FunctionItem("prefer_to_sdcard",    PREFER_STORAGE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.HORIZONTAL_LEVEL,                   new FunctionItem("gradienter",          HORIZONTAL_LEVEL_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FLASH_ASSIST_FOCUS,                 new FunctionItem("assist_focus_flash",  ASSIST_FOCUS_FLASH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FLASH_ASSIST_FOCUS_BOX,             new FunctionItem("assist_focus_flash_box",  ASSIST_FOCUS_FLASH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.ASSISTANT_LINE,                     new FunctionItem("assist_line",         ASSIST_LINE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.ASSISTANT_LINE_BOX,                 new FunctionItem("assist_line_box",     ASSIST_LINE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.MOVE_CAPTURE_BUTTON,                new FunctionItem("trigger_mode",        MOVE_CAPTURE_BUTTON_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.TWO_PICTURES,                       new FunctionItem("two_pic_mode",        TWO_PIC_CAPTURE_BUTTON_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FLASH,                              new FunctionItem("flash",               FLASH_EVENT_ID));
        // FLASH and FLASH_FRONT_SOFT share both the key "flash" and id 41, so reports cannot tell
        // them apart. The box and LP variants also report 41 and differ only in key.
        SETTING_FUNCTION_MAP.put(FeatureId.FLASH_FRONT_SOFT,                   new FunctionItem("flash",               FLASH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FLASH_BOX,                          new FunctionItem("flash_box",           FLASH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.LP_FLASH,                          new FunctionItem("lp_flash",           FLASH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.LP_FLASH_BOX,                       new FunctionItem("lp_flash_box",           FLASH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.MASTER_AI,                          new FunctionItem("master_ai",           MASTER_AI_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.MASTER_AI_BOX,                      new FunctionItem("master_ai_box",       MASTER_AI_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AI_TRACKING_MODE_ENTRY,             new FunctionItem("ai_tracking",         TRACKING_SHOT_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AI_TRACKING_MODE_ENTRY_BOX,         new FunctionItem("ai_tracking_box",     TRACKING_SHOT_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.BUTTON_BEST_MOMENT_ENTRY,           new FunctionItem("moving_picture",      BUTTON_BEST_MOMENT_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.BUTTON_BEST_MOMENT_ENTRY_BOX,       new FunctionItem("moving_picture_box",  BUTTON_BEST_MOMENT_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_STABILIZER_ENTRY,             new FunctionItem("steady_shot",         SUPER_STABILIZER_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_STABILIZER_ENTRY_BOX,         new FunctionItem("steady_shot_box",     SUPER_STABILIZER_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.PHOTO_RESOLUTION,                   new FunctionItem(RESOLUTION,           RESOLUTION_EVENT_ID));
        // The photo box variant reports "photo_resolution_box", while the video box variant below
        // reports "resolution_box"; both use id 40.
        SETTING_FUNCTION_MAP.put(FeatureId.PHOTO_RESOLUTION_BOX,               new FunctionItem("photo_resolution_box",RESOLUTION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_RESOLUTION,                   new FunctionItem(RESOLUTION,           RESOLUTION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_RESOLUTION_BOX,               new FunctionItem("resolution_box",           RESOLUTION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FPS_SIZE_SHOW,                       new FunctionItem("fps_size_show",           FPS_SIZE_SHOW_EVENT_ID));
        // Slow-motion resolution also reports id 40, so it is separated from photo and video
        // resolution only by its key.
        SETTING_FUNCTION_MAP.put(FeatureId.SLOW_MOTION_RESOLUTION,             new FunctionItem("slow_motion_resolution", RESOLUTION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SLOW_MOTION_RESOLUTION_BOX,         new FunctionItem("slow_motion_resolution_box", RESOLUTION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_ENCODE,                       new FunctionItem("videoCodec",          VIDEO_ENCODE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VOLUME_KEY,                         new FunctionItem("volume_key",          VOLUME_KEY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.COLOR_MODE,                         new FunctionItem("color_mode",          COLOR_MODE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_VDR,                          new FunctionItem("vdr",                 VIDEO_VDR_EVENT_ID));
        // The panorama direction setting reports the key "back_panorama_horizontal".
        SETTING_FUNCTION_MAP.put(FeatureId.BACK_PANORAMA_DIRECTION,            new FunctionItem("back_panorama_horizontal", BACK_PANORAMA_DIRECTION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_NIGHT_ISO,                    new FunctionItem("super_night_iso",     SUPER_NIGHT_ISO_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_NIGHT_SHUTTER,                new FunctionItem("super_night_shutter", SUPER_NIGHT_SHUTTER_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_STABILIZER,                   new FunctionItem("video_stabilization", VIDEO_STABILIZER_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.OIS,                                new FunctionItem("ois_stabilization",        OIS_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.MIRROR,                             new FunctionItem("mirror",              MIRROR_EVENT_ID));
        // WHITE_BALANCE and ISO report keys with a "front_" prefix that their FeatureIds lack.
        SETTING_FUNCTION_MAP.put(FeatureId.WHITE_BALANCE,                      new FunctionItem("front_white_balance", WHITE_BALANCE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.ISO,                               new FunctionItem("front_iso", ISO_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.RAPID_CAPTURE,                      new FunctionItem("rapid_capture",       RAPID_CAPTURE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.PORTRAIT_MODE,                      new FunctionItem("portrait_bokeh",      PORTRAIT_MODE_EVENT_ID));
        // The slow-motion fps settings share VIDEO_FPS_EVENT_ID 7 with VIDEO_FPS and
        // VIDEO_FPS_BOX; only the keys tell the four apart.
        SETTING_FUNCTION_MAP.put(FeatureId.SLOW_MOTION_SETTING_FPS,            new FunctionItem("slow_motion_fps",     VIDEO_FPS_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SLOW_MOTION_FPS_BOX,                new FunctionItem("slow_motion_fps_box",     VIDEO_FPS_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SENSOR_HDR,                         new FunctionItem("hdr",                 SENSOR_HDR_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SENSOR_HDR_BOX,                     new FunctionItem("hdr_box",             SENSOR_HDR_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SMART_CAPTURE_ENTRY,                new FunctionItem("ai_camera",           SMART_CAPTURE_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SMART_CAPTURE_ENTRY_BOX,            new FunctionItem("ai_camera_box",       SMART_CAPTURE_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FAIR_LIGHT,                         new FunctionItem("fair_light",          FAIR_LIGHT_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FAIR_LIGHT_LIGHTSPOT,               new FunctionItem("lightspot",           BOKEH_SPOT_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.BEAUTY_LEVEL,                       new FunctionItem("beauty_level",        BEAUTY_LEVEL_EVENT_ID));
        // BACK_SKIN_SMOOTH and BEAUTY_PORTRAIT both report the key "beauty", with ids 38 and 34,
        // so only the id separates them.
        SETTING_FUNCTION_MAP.put(FeatureId.BACK_SKIN_SMOOTH,                   new FunctionItem("beauty",              BACK_SKIN_SMOOTH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.APERTURE_LEVEL,                     new FunctionItem("aperture_level",      APERTURE_LEVEL_EVENT_ID));
        // Physical and regular aperture level report the same key, "aperture_level", and the same
        // id, 52.
        SETTING_FUNCTION_MAP.put(FeatureId.PHYSICAL_APERTURE_LEVEL,            new FunctionItem("aperture_level",      APERTURE_LEVEL_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AI_MOVIE,                           new FunctionItem("ai_movie",            AI_MOVIE_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AI_VIDEO_SPEED,                     new FunctionItem("ai_video_speed",      AI_VIDEO_SPEED_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FREEDOM_CREATION_VIDEO_SPEED,     new FunctionItem("freedom_creation_video_speed",      FREEDOM_CREATION_VIDEO_SPEED_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.TIME_LAPSE_INTERVAL,                new FunctionItem("interval",            TIME_LAPSE_INTERVAL_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.TIME_LAPSE_DURATION,                new FunctionItem("duration",            TIME_LAPSE_DURATION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_SLOW_MOTION_TRIGGER,          new FunctionItem("super_slow_motion_trigger",     SUPER_SLOW_MOTION_TRIGGER_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_SLOW_MOTION_TRIGGER_BOX,      new FunctionItem("super_slow_motion_trigger_box",     SUPER_SLOW_MOTION_TRIGGER_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.FILTER_EFFECT_TOGGLE,               new FunctionItem("effect_extension",    EFFECT_EXTENSION_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.BEAUTY_PORTRAIT,                    new FunctionItem("beauty",              BEAUTY_SWITCH_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_FPS,                          new FunctionItem("video_fps",           VIDEO_FPS_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_FPS_BOX,                      new FunctionItem("video_fps_box",           VIDEO_FPS_EVENT_ID));
        // The AI ultra switcher reports the key "ultra_value"; its box variant adds "_box".
        SETTING_FUNCTION_MAP.put(FeatureId.AI_ULTRA_MODE_SWITCHER,             new FunctionItem("ultra_value",      AI_ULTRA_SWITCHER_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AI_ULTRA_MODE_SWITCHER_BOX,         new FunctionItem("ultra_value_box",     AI_ULTRA_SWITCHER_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.VIDEO_CUVA_HDR, new FunctionItem("video_cuva_hdr_extension", VIDEO_CUVA_HDR_EVENT_ID));
        // These three FeatureIds, including the one without _BOX, all report the same key and id,
        // 3063.
        SETTING_FUNCTION_MAP.put(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY, new FunctionItem("back_as_front", BACK_SELFIE_EVENT));
        SETTING_FUNCTION_MAP.put(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY_BOX, new FunctionItem("back_as_front", BACK_SELFIE_EVENT));
        SETTING_FUNCTION_MAP.put(FeatureId.BUTTON_BACK_SELFIE_ENTRY, new FunctionItem("back_as_front", BACK_SELFIE_EVENT));
        SETTING_FUNCTION_MAP.put(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY, new FunctionItem("pic_in_pic", DUAL_VIDEO_PICINPIC_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.DUAL_VIDEO_PICINPIC_ENTRY_BOX, new FunctionItem("pic_in_pic_box", DUAL_VIDEO_PICINPIC_EVENT_ID));
        // The settings entry and its box variant both report SETTING_ENTRY_EVENT_ID 32.
        SETTING_FUNCTION_MAP.put(FeatureId.SETTING_ENTRY, new FunctionItem("setting", SETTING_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SETTING_ENTRY_BOX, new FunctionItem("setting_box", SETTING_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.STORY_CREATER_ENTRY, new FunctionItem("story_creater_entry",STORY_CREATER_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.STORY_CREATER_ENTRY_BOX, new FunctionItem("story_creater_entry_box",STORY_CREATER_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.GIF_ENTRY, new FunctionItem("gif_entry",GIF_ENTRY_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.GIF_ENTRY_BOX, new FunctionItem("gif_entry_box",GIF_ENTRY_EVENT_ID));
        // AR_MUSIC reports the key "cosplay_mute" and AR_MUSIC_BOX reports "cosplay_mute_box",
        // both with id 80.
        SETTING_FUNCTION_MAP.put(FeatureId.AR_MUSIC, new FunctionItem("cosplay_mute",AR_MUSIC_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.AR_MUSIC_BOX, new FunctionItem("cosplay_mute_box",AR_MUSIC_EVENT_ID));
        SETTING_FUNCTION_MAP.put(FeatureId.SUPER_MACRO_ENTRY, new FunctionItem("super_macro",SUPER_MACRO_ENTRY_EVENT_ID));
    }

    /**
     * ConfigurationMap constructor.
     */
    private ConfigurationMap() {
    }

    /**
     * Get function`s report event id.
     * @param settingName to find corresponding event id
     * @return event id corresponds to the setting name
     */
    public static int getFunctionReportEventId(@NonNull FeatureId settingName) {
        // Looks up the FunctionItem and returns its id. There is no default, so for an unlisted
        // FeatureId, get returns null and the call throws NullPointerException. Example: FLASH_BOX
        // returns 41.
        return SETTING_FUNCTION_MAP.get(settingName).getEventId();
    }

    /**
     * Get setting function`s reporting key.
     * @param settingName to find corresponding key
     * @return  key corresponds to the setting name
     */
    public static String getFunctionReportSettingName(@NonNull FeatureId settingName) {
        // Uses the same lookup as getFunctionReportEventId and throws NullPointerException on an
        // unlisted key in the same way. Example: VIDEO_RESOLUTION yields "resolution".
        String name = SETTING_FUNCTION_MAP.get(settingName).getName();
        // Falls back to the enum constant's name when the stored key is null. Every entry put
        // above has a non-null key, so a listed FeatureId returns its stored key.
        return name == null ? settingName.name() : name;
    }

    /**
     * get mode report event id.
     * @param modeName mode name.
     * @return event id
     */
    public static int getReportModeEventId(String modeName) {
        // Unlike the setting getters, this handles an unlisted name: get returns null and
        // UNKNOW_MODE_EVENT_ID 1300 is returned. Example: the TimeLapseProMode class name yields
        // 1314, while VlogSingleVideoMode without vlog support yields 1300.
        ModeItem item = MODE_MAP.get(modeName);
        return item != null ? item.getEventId() : UNKNOW_MODE_EVENT_ID;
    }

    /**
     * Get mode name.
     *
     * @param modeName mode class name
     * @return reporting name of the mode, or the simplified mode name if it is not defined
     */
    public static String getReportModeName(String modeName) {
        // Uses the same MODE_MAP lookup as getReportModeEventId, so the two stay consistent: a
        // name gets a stored label exactly when it gets a stored id.
        ModeItem item = MODE_MAP.get(modeName);
        // A mode without an entry falls back to CaptureParameter.simplifyModeName, so unlisted
        // modes still get a name. The stored reporting name can differ from the class's simple
        // name, for example RoundPhotoMode reports "PhotoSnapMode" and SmartFollowMode reports
        // "MelteZoMode".
        return item == null ? CaptureParameter.simplifyModeName(modeName) : item.getName();
    }

    /**
     * Check whether setting function is defined.
     * @param settingName to be checked setting name
     * @return true if defined
     */
    public static boolean isFunctionSettingefined(FeatureId settingName) {
        // True exactly when the FeatureId has an entry, which is when the two getFunctionReport
        // getters return without throwing. No null value is ever put in the map, so a null result
        // from get means the key is absent.
        return SETTING_FUNCTION_MAP.get(settingName) != null;
    }

    /**
     * Check whether mode is defined.
     * @param modeName mode class name
     * @return true if defined
     */
    public static boolean isModeDefined(String modeName) {
        // The mode getters never throw on unlisted names, so this is how to tell a stored label
        // and id apart from the 1300 and simplified-name fallback. The answer for twin-video and
        // vlog class names depends on the branch chosen at class load.
        return MODE_MAP.get(modeName) != null;
    }


    /**
     * Mode item, configuration map value store class.
     */
    static class ModeItem {
        /**
         * Reporting label, which may differ from the class simple name, as with "HDRMode" or
         * "PhotoSnapMode".
         */
        private final String name;
        /**
         * Reported event id. More than one ModeItem can hold the same value; 1526, for example, is
         * shared by many.
         */
        private final int eventId;

        /**
         * Both fields are final and set only here, so an item never changes once the static map
         * holds it.
         */
        ModeItem(String name, int eventId) {
            this.name = name;
            this.eventId = eventId;
        }

        public int getEventId() {
            return eventId;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Function Item Store setting event id and the setting name.
     */
    static class FunctionItem {
        /**
         * Reporting key. The same key can appear in several items, as "flash", "beauty" and
         * "back_as_front" do.
         */
        private final String name;
        /**
         * Reported event id, often shared between a FeatureId and its _BOX variant.
         */
        private final int eventId;

        /**
         * Both fields are final and set only here, so an item never changes once
         * SETTING_FUNCTION_MAP holds it.
         */
        FunctionItem(String name, int eventId) {
            this.name = name;
            this.eventId = eventId;
        }

        public int getEventId() {
            return eventId;
        }

        public String getName() {
            return name;
        }
    }
}
