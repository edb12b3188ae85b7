/*
 * Assigns each camera mode, keyed by its class-name string, an integer rank in a shared static
 * map, and decides whether a mode belongs in the mode switcher. During class initialization the
 * rank fields are computed first, several of them chosen from device configuration or camera
 * capability queries. The static block then fills the map, adds one mode only when it is enabled,
 * and finally pushes the configured intro mode to the maximum rank. isModeSwitcherMode reads that
 * map, or a three-entry set when the simple switcher is shown.
 */
package com.huawei.camera2.ui.container.modeswitch.model;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import app.shortcut.MivoViaModeConfig;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Rank constants of the modes shown in the mode switcher.
 *
 */
@SuppressFBWarnings(value = { "MS_MUTABLE_COLLECTION_PKGPROTECT", "MS_MUTABLE_COLLECTION" })
public class ModeRankConstant {
    // Exclusive lower bound for switcher ranks: isModeSwitcherMode accepts only ranks strictly
    // greater than this, so 0 itself never qualifies.
    static final int RANK_MODE_SWITCHER_START = 0;
    // Exclusive upper bound for switcher ranks, so only ranks 1 through 49 pass the check in
    // isModeSwitcherMode.
    static final int RANK_MODE_SWITCHER_END = 50;
    static final int RANK_DEFAULT = 190;
    // Evaluates to 194, the rank given to DownloadMode.
    static final int RANK_DOWNLOAD = RANK_DEFAULT + 4;
    // Equals Integer.MAX_VALUE. It is larger than every other rank here and is never below
    // RANK_MODE_SWITCHER_END, so a mode given this rank never counts as a switcher mode.
    static final int RANK_MAX = 0x7FFFFFFF;
    private static final String TAG = "ModeRankConstant";

    // Throws, so the class is never instantiated, and any subclass constructor that chains to it
    // throws as well.
    protected ModeRankConstant() {
        throw new UnsupportedOperationException();
    }

    /**
     * The key is the String of mode name.
     * The value is the Integer of show index.
     * the value must range from at least RANK_MODE_SWITCHER_START(0)
     * and not more than RANK_MAX(0x7FFFFFFF).
     */
    public static final Map<String, Integer> MODE_SWITCHER_RANK_MAP = new HashMap<>(30);

    /**
     * Gets the name of the introduction mode.
     */
    public static String getIntroMode() {
        // Reads the configured value on each call; the static block reads the same source once,
        // during class initialization, to decide which map entry gets RANK_MAX.
        return CustomConfigurationUtil.getIntroMode();
    }

    /**
     * Gets the rank threshold for mode guidance display
     *
     * @return rank threshold for mode guidance display
     */
    public static int getModeGuidanceThresholdRank() {
        // Always returns 157, because the threshold is a constant expression: (20 + 10) + 127.
        return MODE_GUIDANCE_THRESHOLD_RANK;
    }

    /**
     * Whether the mode is shown in the mode switcher.
     * @param modeName the mode name
     * @return true if the mode is shown in the mode switcher
     */
    public static boolean isModeSwitcherMode(String modeName) {
        // A null name or a name with no rank is rejected before either branch runs, so even in
        // simple mode a mode must have a map entry.
        if (modeName == null || !MODE_SWITCHER_RANK_MAP.containsKey(modeName)) {
            return false;
        }
        // In simple mode the rank is ignored: membership in the three-entry set decides, so a mode
        // with rank 5, such as the aperture mode, still returns false.
        if (ActivityUtil.isSimpleModeSwitcherShown()) {
            return SIMPLE_MODE_SWITCHER_MODES_IN_MAIN.contains(modeName);
        }
        // Unboxing is safe here because the key was just checked and every value put into the map
        // is a primitive int.
        int rank = MODE_SWITCHER_RANK_MAP.get(modeName);
        // Worked cases: PhotoMode at 15 returns true, SlowMotionMode at 55 returns false, and an
        // intro mode at RANK_MAX returns false.
        return (RANK_MODE_SWITCHER_START < rank) && (rank < RANK_MODE_SWITCHER_END);
    }

    // Filled only in the static block, with the beauty, photo and video mode names; read only in
    // simple mode.
    private static final Set<String> SIMPLE_MODE_SWITCHER_MODES_IN_MAIN = new HashSet<>(16);

    private static final int RANK_AR_MODE_MAIN_FIRST = 6;
    private static final int RANK_AR_MODE_MORE_FIRST = RANK_AR_MODE_MAIN_FIRST + 47;
    private static final int RANK_AR_MODE_MAIN_LAST = RANK_AR_MODE_MAIN_FIRST + 39;
    private static final int RANK_AR_MODE_MORE_NORMAL = RANK_AR_MODE_MORE_FIRST + 22;

    private static final int RANK_AR_PHOTO_MODE = CustomConfigurationUtil.needShowArInMainPage()
            ? (CustomConfigurationUtilHelper.getArModeRankCustom() ? RANK_AR_MODE_MAIN_LAST : RANK_AR_MODE_MAIN_FIRST)
            : (CustomConfigurationUtilHelper.getArModeRankCustom() ? RANK_AR_MODE_MORE_FIRST
                    : RANK_AR_MODE_MORE_NORMAL);
    private static final int RANK_NORMAL_APERTURE_TYPE_ONE = 5;
    private static final int RANK_NORMAL_APERTURE_TYPE_TWO = 66;
    // Evaluates to 5 when the aperture mode belongs on the main page, otherwise to 66, above the
    // switcher range.
    private static final int RANK_NORMAL_APERTURE = CustomConfigurationUtil.isNormalApertureShowInMainPage()
            ? RANK_NORMAL_APERTURE_TYPE_ONE : RANK_NORMAL_APERTURE_TYPE_TWO;
    private static final int RANK_ZALNORIA_TYPE_ONE = 8;
    // 66 - 6 = 60, outside the switcher range.
    private static final int RANK_ZALNORIA_TYPE_TWO = RANK_NORMAL_APERTURE_TYPE_TWO - 6;
    // Evaluates to 8 or 60. FrontZalnoRiaMode may reuse this value as well.
    private static final int RANK_ZALNORIA = CustomConfigurationUtil.isZalnoRiaShowInMainPage()
            ? RANK_ZALNORIA_TYPE_ONE : RANK_ZALNORIA_TYPE_TWO;
    private static final int RANK_SUPERCAMERA = 9;
    private static final int RANK_NORMAL_BEAUTY = 10;
    private static final int RANK_NORMAL_PHOTO = 15;
    private static final int RANK_NORMAL_VIDEO = 20;
    private static final int RANK_PRO_TYPE_ONE = 25;
    private static final int RANK_PRO_TYPE_TWO = 54;
    // Evaluates to 25 when isDmSupported is true, otherwise to 54, just past the switcher bound of
    // 50.
    private static final int RANK_PRO = CustomConfigurationUtil.isDmSupported()
            ? RANK_PRO_TYPE_ONE : RANK_PRO_TYPE_TWO;
    private static final int RANK_AI_VIDEO_MODE_IN_MAIN = RANK_NORMAL_VIDEO + 9;
    private static final int RANK_AI_VIDEO_MODE_IN_MORE = RANK_NORMAL_PHOTO + 90;
    // Evaluates to 29 (20 + 9) or 105 (15 + 90). It is used only if AiMagicSkyMode is enabled in
    // the static block.
    private static final int RANK_AI_VIDEO_MODE
            = CustomConfigurationUtilHelper.isMivoViaInMainPage() ? RANK_AI_VIDEO_MODE_IN_MAIN : RANK_AI_VIDEO_MODE_IN_MORE;
    // Evaluates to 30. VelsaLiaMode and VlogMode share this rank, and the story mode takes it when
    // enabled, so several entries can tie.
    private static final int RANK_FREEDOM_CREATION_MODE_IN_MAIN = RANK_NORMAL_VIDEO + 10;
    private static final int RANK_SHORT_VIDEO_MODE_IN_MAIN = RANK_NORMAL_VIDEO + 10;
    private static final int RANK_HDR_PHOTO = RANK_NORMAL_PHOTO + 70;
    private static final int RANK_LIVE_PHOTO = RANK_NORMAL_PHOTO + 76;
    // 66 - 11 = 55. Both slow motion modes share this rank, just outside the switcher range.
    private static final int RANK_SLOW_MOTION = RANK_NORMAL_APERTURE_TYPE_TWO - 11;
    private static final int RANK_BACK_PANORAMA = RANK_NORMAL_PHOTO + 50;
    private static final int RANK_LIGHTPAINTING = RANK_NORMAL_PHOTO + 65;
    private static final int RANK_WHITE_BLACK = RANK_NORMAL_APERTURE_TYPE_TWO + 4;
    private static final int RANK_TIME_LAPSE = RANK_NORMAL_PHOTO + 75;
    private static final int RANK_FILTER_EFFECT = RANK_NORMAL_PHOTO + 80;
    private static final int RANK_WATER_MARK = RANK_NORMAL_PHOTO + 115;
    private static final int RANK_DOCUMENT_RECOGNITION = RANK_NORMAL_PHOTO + 120;
    private static final int RANK_UNDER_WATER = RANK_NORMAL_PHOTO + 125;
    private static final int RANK_SUPER_MACRO = RANK_NORMAL_PHOTO + 135;
    private static final int RANK_DUAL_VIEW = RANK_SUPER_MACRO + 1;
    private static final int RANK_ULTRA_HIGH_PIXEL = RANK_SUPER_MACRO + 2;
    private static final int RANK_FLUORESCENCE_MODE = RANK_SUPER_MACRO + 8;
    private static final int RANK_STORY_MODE = RANK_SUPER_MACRO + 3;
    // Story ranks 30 on the main page when the story mode is enabled in MivoViaModeConfig,
    // otherwise 153.
    private static final int RANK_SHORT_VIDEO_STORY_MODE =
            MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode") ?
            RANK_SHORT_VIDEO_MODE_IN_MAIN : RANK_STORY_MODE;
    private static final int RANK_FRONT_SUPER_SLOW_MODE = RANK_SUPER_MACRO + 4;
    private static final int RANK_PERFORMANCE_PHOTO = RANK_SUPER_MACRO + 5;
    // The three round modes get 47, 48 and 49, the top of the switcher range; RANK_MORE below also
    // equals 49.
    private static final int RANK_ROUND_PHOTO = RANK_NORMAL_APERTURE_TYPE_TWO - 19;
    private static final int RANK_ROUND_VIDEO = RANK_NORMAL_APERTURE_TYPE_TWO - 18;
    private static final int RANK_ROUND_PORTRAIT = RANK_NORMAL_APERTURE_TYPE_TWO - 17;
    private static final int RANK_MORE = RANK_NORMAL_APERTURE_TYPE_TWO - 17;
    // 30 + 127 = 157. It is also used as the guidance threshold.
    private static final int RANK_DISTRIBUTED_CAMERA_MODE = RANK_FREEDOM_CREATION_MODE_IN_MAIN + 127;
    private static final int MODE_GUIDANCE_THRESHOLD_RANK = RANK_DISTRIBUTED_CAMERA_MODE;

    static {
        // The block must stay below every field it reads. Static initializers run in text order,
        // so the map and set would still be null, and the method-computed ranks such as
        // RANK_NORMAL_APERTURE would still read 0.
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode"
                , RANK_NORMAL_APERTURE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", RANK_ZALNORIA);
        // Takes 9 when the back camera supports the super camera, otherwise the zalnoria rank of 8
        // or 60.
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode",
                CameraUtil.isSupportedSuperCamera(CameraUtil.getBackCameraCharacteristics()) ?
                        RANK_SUPERCAMERA : RANK_ZALNORIA);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.supercamera.SuperCameraMode", RANK_SUPERCAMERA);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.beauty.BeautyMode", RANK_NORMAL_BEAUTY);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.photo.PhotoMode", RANK_NORMAL_PHOTO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.video.VideoMode", RANK_NORMAL_VIDEO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.prophoto.ProPhotoMode", RANK_PRO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.more.MoreMode", RANK_MORE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.hdr.HdrMode", RANK_HDR_PHOTO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.livephoto.LivePhotoMode", RANK_LIVE_PHOTO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", RANK_SLOW_MOTION);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.slowmotion.SlowMotionMode", RANK_SLOW_MOTION);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", RANK_BACK_PANORAMA);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.lightpainting.LightPaintingMode", RANK_LIGHTPAINTING);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", RANK_WHITE_BLACK);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.timelapse.TimeLapseMode", RANK_TIME_LAPSE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.timelapse.TimeLapseProMode", RANK_TIME_LAPSE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.filtereffect.FilterEffectMode", RANK_FILTER_EFFECT);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.sticker.StickerMode", RANK_WATER_MARK);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode",
                RANK_DOCUMENT_RECOGNITION);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.underwater.UnderWaterMode", RANK_UNDER_WATER);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.supermacro.SuperMacroMode", RANK_SUPER_MACRO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", RANK_DUAL_VIEW);
        // Evaluates to 194.
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.more.DownloadMode", RANK_DOWNLOAD);

        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
                RANK_ULTRA_HIGH_PIXEL);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
                RANK_ULTRA_HIGH_PIXEL);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.fluorescence.FluorescenceMode",
                RANK_FLUORESCENCE_MODE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.story.StoryMode", RANK_SHORT_VIDEO_STORY_MODE);
        MODE_SWITCHER_RANK_MAP.put("DynamicStoryModeGroup", RANK_SHORT_VIDEO_STORY_MODE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.velsalia.VelsaLiaMode",
                RANK_FREEDOM_CREATION_MODE_IN_MAIN);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.vlog.VlogMode", RANK_FREEDOM_CREATION_MODE_IN_MAIN);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode",
                RANK_FRONT_SUPER_SLOW_MODE);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.performance.PerformanceMode",
                RANK_PERFORMANCE_PHOTO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.round.RoundPhotoMode", RANK_ROUND_PHOTO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.round.RoundVideoMode", RANK_ROUND_VIDEO);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.round.RoundPortraitMode", RANK_ROUND_PORTRAIT);
        MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode",
                RANK_DISTRIBUTED_CAMERA_MODE);
        // When disabled, the mode gets no entry, so isModeSwitcherMode returns false for it.
        if (CustomConfigurationUtil.isAiMagicSkyModeEnabled()) {
            MODE_SWITCHER_RANK_MAP.put("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode", RANK_AI_VIDEO_MODE);
        }
        // A known intro mode is moved to the last rank.
        String introMode = CustomConfigurationUtil.getIntroMode();
        // This must run after every put above; a later put for the same key would replace
        // RANK_MAX. An empty or unknown name leaves the map unchanged and only logs a warning.
        if (!StringUtil.isEmptyString(introMode) && MODE_SWITCHER_RANK_MAP.containsKey(introMode)) {
            MODE_SWITCHER_RANK_MAP.put(introMode, RANK_MAX);
        } else {
            Log.warn(TAG, "introMode is null or invalid");
        }

        // All three names are also map keys, so they pass the containsKey check in
        // isModeSwitcherMode.
        SIMPLE_MODE_SWITCHER_MODES_IN_MAIN.add("com.huawei.camera2.mode.beauty.BeautyMode");
        SIMPLE_MODE_SWITCHER_MODES_IN_MAIN.add("com.huawei.camera2.mode.photo.PhotoMode");
        SIMPLE_MODE_SWITCHER_MODES_IN_MAIN.add("com.huawei.camera2.mode.video.VideoMode");
    }
}
