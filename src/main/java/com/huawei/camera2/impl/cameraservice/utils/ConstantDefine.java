/*
 * Holds shared constants for the camera service code: collection capacities, two counts of four, a
 * platform class name, single-bit device-mode flags, an invalid sequence id and many mode
 * identifiers. Each mode identifier is the fully qualified class name of a mode, so modes are told
 * apart by comparing these strings with equals. Several constants hold the same string under
 * different names, and every member is static, so the class is used without an instance.
 */
package com.huawei.camera2.impl.cameraservice.utils;

/**
 * Every field is a static final primitive or String set from a literal, so each is a compile-time
 * constant that the compiler copies into the classes that read it; after a value changes, those
 * classes must be rebuilt too or they keep the old value.
 */
public class ConstantDefine {
    public static final String TAG_DEVICE = "CSI_";

    /**
     * Matches the default initial capacity of java.util.HashMap; with the default load factor of
     * 0.75 a map of this capacity resizes once it holds more than 12 entries.
     */
    public static final int DEFAULT_MAP_CAPACITY = 16;
    /**
     * Matches the capacity an ArrayList grows to on its first add; the list still grows past it,
     * so this is a starting size, not a limit.
     */
    public static final int DEFAULT_LIST_CAPACITY = 10;
    public static final int DEFAULT_BUFFER_CAPACITY = 16;
    /**
     * A count of 4 that shares its value with MULTIDENOISE_CAPTURE_NUMBERS; the two are separate
     * constants, so changing one leaves the other at 4.
     */
    public static final int HDR_PREVIEW_NUM         = 4;
    public static final int MULTIDENOISE_CAPTURE_NUMBERS = 4;

    /**
     * The platform OutputConfiguration class name held as text; in this form it can be resolved at
     * run time with Class.forName, which throws ClassNotFoundException when the class is not
     * present.
     */
    public static final String OUTPUT_CONFIGURATION_CLASS = "android.hardware.camera2.params.OutputConfiguration";

    /**
     * Device-mode flags: each value has exactly one bit set (0x01, 0x02, 0x04, 0x08, 0x10, 0x20,
     * 0x80), so several fit in one int with | and are tested with &. For example
     * DEVICE_MODE_FACING | DEVICE_MODE_DUAL is 0x05; (0x05 & DEVICE_MODE_DUAL) != 0 is true, while
     * (0x05 & DEVICE_MODE_BAYER) is 0.
     */
    public static final int DEVICE_MODE_FACING = 0x000001;
    public static final int DEVICE_MODE_BAYER = 0x000002;
    public static final int DEVICE_MODE_DUAL = 0x00000004;
    public static final int DEVICE_MODE_BACK_READY_IN_WIDE = 0x00000008;
    public static final int DEVICE_MODE_TWINS_VIDEO_SHOULD_SWITCH_BUT_KEEP_ID = 0x00000010;
    public static final int DEVICE_MODE_MTK_BACKVICE =  0x00000020;
    /**
     * No flag here uses 0x40; a new flag must take a bit that no other flag uses, or a test with &
     * could not tell the two apart.
     */
    public static final int DEVICE_MODE_TWINS_VIDEO_SWITCH_FACING = 0x00000080;

    /**
     * Sentinel sequence id of -1; comparing against this constant instead of a literal keeps the
     * value in one place.
     */
    public static final int INVALID_SEQUENCE_ID = -1;

    /**
     * The four-character text "null", not a null reference: MODE_NULL.equals(null) is false, so
     * code that must accept both a null mode and this text has to check each case.
     */
    public static final String MODE_NULL = "null";

    /**
     * From here on each mode constant is the fully qualified class name of a mode, so moving or
     * renaming a mode class needs the matching string changed to the new name.
     */
    public static final String MODE_WHITE_BLACK = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode";

    public static final String MODE_MORE = "com.huawei.camera2.mode.more.MoreMode";
    public static final String MODE_DOWNLOAD = "com.huawei.camera2.mode.more.DownloadMode";

    public static final String MODE_ULTRA_HIGH_PIXEL = "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode";

    public static final String MODE_BACKGROUND_PHOTO_MODE = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";
    public static final String MODE_BACKGROUND_VIDEO_MODE = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";

    public static final String MODE_PERFORMANCE_PHOTO = "com.huawei.camera2.mode.performance.PerformanceMode";
    public static final String MODE_D3D_MODEL = "com.huawei.camera2.mode.d3d.D3dMode";

    /**
     * MODE_DEFAULT_BACK has the same value as MODE_NORMAL_PHOTO and MODE_DEFAULT_FRONT the same as
     * MODE_BEAUTY, so equals between each pair is true; each is its own literal, so editing one
     * leaves its twin unchanged. Equal literals are interned, so even == holds between them, but
     * equals also works for strings built at run time.
     */
    public static final String MODE_DEFAULT_BACK = "com.huawei.camera2.mode.photo.PhotoMode";
    public static final String MODE_DEFAULT_FRONT = "com.huawei.camera2.mode.beauty.BeautyMode";

    public static final String MODE_NORMAL_PHOTO = "com.huawei.camera2.mode.photo.PhotoMode";
    public static final String MODE_NORMAL_BURST = "com.huawei.camera2.mode.burst.BurstMode";
    public static final String MODE_NORMAL_VIDEO = "com.huawei.camera2.mode.video.VideoMode";
    public static final String MODE_HDR_PHOTO = "com.huawei.camera2.mode.hdr.HdrMode";

    /**
     * The plain and Smart aperture photo classes share one package while the video class sits in
     * another; all three strings are distinct.
     */
    public static final String MODE_WIDE_APERTURE_PHOTO = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";
    public static final String MODE_SMART_WIDE_APERTURE_PHOTO = "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode";
    public static final String MODE_WIDE_APERTURE_VIDEO = "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode";
    public static final String MODE_ANIMOJI_GIF_MODE = "com.huawei.camera2.mode.animoji.AnimojiGIFMode";
    public static final String MODE_ANIMOJI_PHOTO_MODE = "com.huawei.camera2.mode.animoji.AnimojiPhotoMode";
    public static final String MODE_ANIMOJI_VIDEO_MODE = "com.huawei.camera2.mode.animoji.AnimojiVideoMode";

    // ar camera mode
    public static final String MODE_AR_STAR_VIDEO_MODE = "com.huawei.camera2.mode.ar.ARStarVideoMode";
    public static final String MODE_AR_3DANIMOJI_GIF_MODE = "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode";
    public static final String MODE_AR_3DANIMOJI_VIDEO_MODE = "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode";
    public static final String MODE_AR_3DANIMOJI_PHOTO_MODE = "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode";
    public static final String MODE_AR_CARTOON_PHOTO_MODE = "com.huawei.camera2.mode.ar.ARCartoonPhotoMode";
    public static final String MODE_AR_CARTOON_VIDEO_MODE = "com.huawei.camera2.mode.ar.ARCartoonVideoMode";
    public static final String MODE_AR_3DOBJECT_VIDEO_MODE = "com.huawei.camera2.mode.ar.AR3DObjectVideoMode";
    public static final String MODE_AR_3DOBJECT_PHOTO_MODE = "com.huawei.camera2.mode.ar.AR3DObjectPhotoMode";
    /**
     * The two ARGesture modes are in the argesture package, not in ar with the AR modes above, so
     * a check on the ar package prefix alone would not match them.
     */
    public static final String MODE_ARGESTURE_PHOTO_MODE = "com.huawei.camera2.mode.argesture.ARGesturePhotoMode";
    public static final String MODE_ARGESTURE_VIDEO_MODE = "com.huawei.camera2.mode.argesture.ARGestureVideoMode";

    public static final String MODE_COSPLAY_GIF_MODE = "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode";
    public static final String MODE_COSPLAY_VIDEO_MODE ="com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";

    /**
     * MODE_COSPLAY_PHOTO and MODE_COSPLAY_PHOTO_MODE end in the same simple class name but sit in
     * the cosplay and cosplayphoto packages, so the two strings are not equal and cannot be
     * swapped.
     */
    public static final String MODE_COSPLAY_PHOTO = "com.huawei.camera2.mode.cosplay.CosplayPhotoMode";
    public static final String MODE_COSPLAY_PHOTO_MODE = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";

    /**
     * Light painting family: a base mode, a Smart variant and four more variants, all in the
     * lightpainting package; each is compared as a whole string, so matching one never matches the
     * others.
     */
    public static final String MODE_LIGHTPAINTING = "com.huawei.camera2.mode.lightpainting.LightPaintingMode";
    public static final String MODE_SMART_LIGHTPAINTING = "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode";
    public static final String MODE_LIGHTPAINTING_CAR = "com.huawei.camera2.mode.lightpainting.LightPaintingCarMode";
    public static final String MODE_LIGHTPAINTING_WATER = "com.huawei.camera2.mode.lightpainting.LightPaintingWaterMode";
    public static final String MODE_LIGHTPAINTING_LIGHT = "com.huawei.camera2.mode.lightpainting.LightPaintingLightMode";
    public static final String MODE_LIGHTPAINTING_STAR = "com.huawei.camera2.mode.lightpainting.LightPaintingStarMode";
    /**
     * MODE_ARTIST_FILTER and MODE_ARTIST_FLITER further down hold different strings in different
     * packages, so they are not interchangeable.
     */
    public static final String MODE_ARTIST_FILTER = "com.huawei.camera2.mode.ArtistFilter.ArtistFilterMode";
    public static final String MODE_FLUORESCENCE = "com.huawei.camera2.mode.fluorescence.FluorescenceMode";
    public static final String MODE_VOICE_PHOTO = "com.huawei.camera2.mode.voicephoto.VoicePhotoMode";
    public static final String MODE_REFOCUS = "com.huawei.camera2.mode.refocus.RefocusMode";
    /**
     * MODE_SMART_ZALNORIA, MODE_ZALNORIA and MODE_FRONT_ZALNORIA are three different strings; the
     * front one is in the supercamera package.
     */
    public static final String MODE_SMART_ZALNORIA = "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode";
    public static final String MODE_STICKER = "com.huawei.camera2.mode.sticker.StickerMode";
    /**
     * Same value as MODE_NAME_PORTRAIT_MOVIE further down; the class sits in the beauty package
     * next to MODE_BEAUTY.
     */
    public static final String MODE_PORTRAIT_MOVIE = "com.huawei.camera2.mode.beauty.PortraitMovieMode";
    public static final String MODE_SUPER_SLOW_MOTION = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";
    public static final String MODE_DOCUMENT_RECOGNITION = "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode";
    public static final String MODE_SMART_DOCUMENT_RECOGNITION = "com.huawei.camera2.mode.documentrecognition.SmartDocumentRecognitionMode";
    public static final String MODE_OBJECTRECOGNITION = "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode";
    public static final String MODE_SLOW_MOTION = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
    public static final String MODE_TIME_LAPSE = "com.huawei.camera2.mode.timelapse.TimeLapseMode";
    /**
     * MODE_EDIT and both place-holder modes sit directly in the mode package, with no sub-package.
     */
    public static final String MODE_EDIT = "com.huawei.camera2.mode.EditMode";
    /**
     * Its value is the NortaRelMode class in the nortarel package, a different string from
     * MODE_BEAUTY.
     */
    public static final String MODE_BEAUTY_VIDEO = "com.huawei.camera2.mode.nortarel.NortaRelMode";
    public static final String MODE_ZALNORIA = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode";
    public static final String MODE_ROUND_PHOTO = "com.huawei.camera2.mode.round.RoundPhotoMode";
    public static final String MODE_ROUND_VIDEO = "com.huawei.camera2.mode.round.RoundVideoMode";
    public static final String MODE_LIVE_PHOTO = "com.huawei.camera2.mode.livephoto.LivePhotoMode";
    public static final String MODE_MODE_PLACE_HOLDER = "com.huawei.camera2.mode.PlaceHolderMode";
    public static final String MODE_MODE_AI_PLACE_HOLDER = "com.huawei.camera2.mode.AIPlaceHolderMode";

    public static final String MODE_PRO_PHOTO_MODE = "com.huawei.camera2.mode.prophoto.ProPhotoMode";
    public static final String MODE_PRO_VIDEO_MODE = "com.huawei.camera2.mode.provideo.ProVideoMode";
    public static final String MODE_BEAUTY = "com.huawei.camera2.mode.beauty.BeautyMode";
    public static final String MODE_SMART_BEAUTY = "com.huawei.camera2.mode.beauty.SmartBeautyMode";
    public static final String MODE_MAKE_UP = "com.huawei.camera2.mode.makeup.MakeUpMode";
    public static final String MODE_FOOD = "com.huawei.camera2.mode.food.FoodMode";
    public static final String MODE_FILTER_EFFECT = "com.huawei.camera2.mode.filtereffect.FilterEffectMode";
    /**
     * Its value is the DalleDexPhotoMode class in the dalledex package, a different string from
     * MODE_WHITE_BLACK and MODE_APERTURE_WHITEBLACK.
     */
    public static final String MODE_PRO_WHITEBLACK_PHOTO_MODE = "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode";
    public static final String MODE_FILTER_EFFECT_VIDEO = "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode";
    public static final String MODE_ARTIST_FLITER = "com.huawei.camera2.mode.artistfliter.ArtistFliterMode";
    public static final String MODE_FRONT_ZALNORIA = "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode";
    public static final String MODE_FRONT_SUB_PORTRAIT = "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode";

    public static final String MODE_APERTURE_WHITEBLACK = "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode";
    public static final String MODE_BEAUTY_WHITEBLACK = "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode";
    public static final String MODE_AI_ULTRA_PHOTO = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";

    /**
     * Back and front panorama are separate classes under panorama.back and panorama.front, and the
     * 3D one has its own panorama3d package.
     */
    public static final String MODE_BACK_PANORAMA = "com.huawei.camera2.mode.panorama.back.BackPanoramaMode";
    public static final String MODE_FRONT_PANORAMA = "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode";
    public static final String MODE_PANORAMA_3D = "com.huawei.camera2.mode.panorama3d.Panorama3DMode";

    public static final String MODE_UNDER_WATER_MODE = "com.huawei.camera2.mode.underwater.UnderWaterMode";
    public static final String MODE_UNDER_WATER_BURST_MODE = "com.huawei.camera2.mode.underwater.UnderWaterBurstMode";
    public static final String MODE_UNDER_WATER_RECORDING_MODE = "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode";

    /**
     * the mode for super macro
     */
    public static final String MODE_NAME_SUPER_MACRO = "com.huawei.camera2.mode.supermacro.SuperMacroMode";
    /**
     * Same value as MODE_NAME_SUPER_MACRO just above, so either name matches the same mode.
     */
    public static final String MODE_SUPER_MACRO = "com.huawei.camera2.mode.supermacro.SuperMacroMode";

    public static final String MODE_NAME_PORTRAIT_MOVIE = "com.huawei.camera2.mode.beauty.PortraitMovieMode";
    public static final String MODE_NAME_SMART_FOLLOW = "com.huawei.camera2.mode.smartfollow.SmartFollowMode";

    /**
     * The four WBIxdeZo mode names share the wbtwinsvideo package and differ only in the class
     * name suffix, so each has to be compared on its own.
     */
    public static final String MODE_NAME_WBTWINS_VIDEO = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
    public static final String MODE_NAME_WBTWINS_VIDEO_FRONT_BACK = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode";
    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC_SWAP = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode";

    /**
     * the mode for ai magic sky
     */
    public static final String MODE_AIMAGICSKY_MODE = "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode";

    /**
     * Every member is static, so the class needs no instance, and the private constructor stops
     * other classes from creating one.
     */
    private ConstantDefine(){

    }

}
