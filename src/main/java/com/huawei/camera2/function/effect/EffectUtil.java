/*
 * Maps camera color effects onto one byte index space and decides which effects a camera and mode
 * can offer. A static, insertion-ordered table holds three color modes at indices 0 to 2, six AI
 * movie effects at 3 to 8 and ordinary filters from 9 upward. Each entry carries a title resource,
 * a preview drawable, a byte code and a name. Lookups convert between that index, the stored name
 * and the on-screen title, while other helpers read camera characteristics: a bit flag selects the
 * AI movie effects, an int array of triples yields stabilized resolutions, and byte arrays signal
 * filter support. Callers pass an index as a string, which getFilterIndex parses and the
 * is-helpers classify, and the "no filter" index depends on which effect family is active.
 */
package com.huawei.camera2.function.effect;

import util.log.text.builder.LogHelper;

import android.app.Activity;
import android.content.Context;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.effect.newfilter.HwEffectFilter;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EffectUtil {
    /**
     * Keyed by effect index and filled once during class initialization. LinkedHashMap keeps
     * insertion order, so any scan over it returns the first matching entry.
     */
    static final Map<Byte, EffectSupport> ALL_COLOR_EFFECTS = new LinkedHashMap<>(30);
    private static final byte AI_MOVIE_AICOLOR_EFFECT_INDEX = (byte) 5;
    private static final byte AI_MOVIE_FRESH_EFFECT_INDEX = (byte) 8;
    private static final byte AI_MOVIE_HITCHCOCK_EFFECT_INDEX = (byte) 7;
    private static final byte AI_MOVIE_NOSTALGIA_EFFECT_INDEX = (byte) 6;
    static final byte AI_MOVIE_NO_EFFECT_INDEX = (byte) 3;
    private static final byte AI_MOVIE_PORTRAIT_FICTITIOUS_EFFECT_INDEX = (byte) 4;
    /**
     * Contains exactly the six AI movie indices 3 to 8, in a different order; the order does not
     * matter because isAiMovieEffect only tests membership.
     */
    private static final List<Byte> AI_MOVIE_INDEXS = Arrays.asList(new Byte[]{(byte) 3, AI_MOVIE_AICOLOR_EFFECT_INDEX, AI_MOVIE_NOSTALGIA_EFFECT_INDEX, AI_MOVIE_PORTRAIT_FICTITIOUS_EFFECT_INDEX, AI_MOVIE_FRESH_EFFECT_INDEX, AI_MOVIE_HITCHCOCK_EFFECT_INDEX});
    /**
     * These offsets are bit positions in the AI video support flag for the back camera: 1 << 0 = 1
     * is blur, 1 << 1 = 2 is AI color and 1 << 2 = 4 is the special effects, matching the masks in
     * getSupportAiMovieModeList.
     */
    private static final int BACK_AI_COLOR_BYTE_OFFSET = 1;
    private static final int BACK_FICTITIOUS_BYTE_OFFSET = 0;
    private static final int BACK_FILTER_BYTE_OFFSET = 2;
    private static final String COLOR_EFFECT_ZY_NONE = "none";
    private static final byte COLOR_MODE_BRIGHT_INDEX = (byte) 1;
    private static final byte COLOR_MODE_LAST_INDEX = (byte) 2;
    static final byte COLOR_MODE_NORMAL_INDEX = (byte) 0;
    private static final byte COLOR_MODE_SOFT_INDEX = (byte) 2;
    static final int DEFAULT_EFFECT_LEVEL_VALUE = 16;
    /**
     * Front camera bit positions: 1 << 10 = 1024, 1 << 11 = 2048 and 1 << 12 = 4096, the front
     * masks in getSupportAiMovieModeList.
     */
    private static final int FRONT_AI_COLOR_BYTE_OFFSET = 11;
    private static final int FRONT_FICTITIOUS_BYTE_OFFSET = 10;
    private static final int FRONT_FILTER_BYTE_OFFSET = 12;
    /**
     * Returned by getFilterIndex when the text is not a valid byte; it equals a successful parse
     * of "-1", so the two cases look the same to callers.
     */
    private static final int INVALID_FILTER_INDEX = -1;
    private static final int INVALID_TYPE = -1;
    /**
     * Fully qualified class names compared with env.getModeName() in isAiMovieSupported; no other
     * mode passes that check.
     */
    private static final List<String> MODES_SUPPORT_AI_MOVIE = Arrays.asList(new String[]{"com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.smartfollow.SmartFollowMode", "com.huawei.camera2.mode.velsalia.VelsaLiaMode", "com.huawei.camera2.mode.vlog.VlogSingleVideoMode"});
    /**
     * First index of the ordinary filters. It is also the fallback of getEffectValueByEffectName
     * and the empty index when neither color modes nor AI movie are supported.
     */
    public static final byte NORMAL_EFFECT_BEGIN_INDEX = (byte) 9;
    private static final byte NORMAL_AI_MOVIE_BEGIN_INDEX = (byte) 3;
    /**
     * getSupportSolutionList drops this value and the next one from the stabilization list,
     * together with the literal "3840x2160_60".
     */
    private static final String RESOLUTION_4K = "3840x2160";
    private static final String RESOLUTION_60FPS = "1920x1080_60";
    private static final int RESOLUTION_INDEX_1 = 1;
    private static final int RESOLUTION_INDEX_2 = 2;
    private static final int RESOLUTION_LENGTH = 3;
    /**
     * Equals 1 | 2 | 4, the three back camera bits; getSupportAiMovieModeList uses the same value
     * 7 as its default flag.
     */
    private static final int SUPPORT_TYPE_MASK = 7;
    private static final String TAG = EffectUtil.class.getSimpleName();

    static {
        // This call runs first and fills indices 0 to 8, so iteration yields the color modes, then
        // the AI movie effects, then the ordinary filters in the order they are put below.
        addColorModeAndAiMovieEffect(ALL_COLOR_EFFECTS);
        // Each filter name is derived from its title through getColorEffectName, so names and
        // titles stay paired one to one.
        ALL_COLOR_EFFECTS.put((byte) 9, new EffectSupport(R.string.pref_camera_coloreffect_entry_original, R.drawable.bg_camera_film_effect_standard, (byte) 66, getColorEffectName(R.string.pref_camera_coloreffect_entry_original)));
        ALL_COLOR_EFFECTS.put((byte) 24, new EffectSupport(R.string.pref_camera_coloreffect_entry_myhair, R.drawable.bg_camera_filter_sentimental, (byte) 64, getColorEffectName(R.string.pref_camera_coloreffect_entry_myhair)));
        // 27 and 21 share the mono title and therefore the same name; because 27 is put first,
        // getEffectValueByEffectName returns 27 for that name and never 21.
        ALL_COLOR_EFFECTS.put((byte) 27, new EffectSupport(R.string.pref_camera_coloreffect_entry_mono, R.drawable.bg_camera_filter_monochrome, (byte) 61, getColorEffectName(R.string.pref_camera_coloreffect_entry_mono)));
        ALL_COLOR_EFFECTS.put((byte) 28, new EffectSupport(R.string.pref_camera_coloreffect_entry_mph_impact, R.drawable.bg_camera_filter_impact, (byte) 63, getColorEffectName(R.string.pref_camera_coloreffect_entry_mph_impact)));
        ALL_COLOR_EFFECTS.put((byte) 29, new EffectSupport(R.string.pref_camera_coloreffect_entry_mph_graylevels, R.drawable.bg_camera_filter_nd, (byte) 62, getColorEffectName(R.string.pref_camera_coloreffect_entry_mph_graylevels)));
        ALL_COLOR_EFFECTS.put((byte) 13, new EffectSupport(R.string.pref_camera_coloreffect_entry_valencia, R.drawable.bg_camera_filter_valencia, (byte) 69, getColorEffectName(R.string.pref_camera_coloreffect_entry_valencia)));
        ALL_COLOR_EFFECTS.put((byte) 19, new EffectSupport(R.string.pref_camera_coloreffect_entry_sweet, R.drawable.color_effects_tiandan, (byte) 68, getColorEffectName(R.string.pref_camera_coloreffect_entry_sweet)));
        ALL_COLOR_EFFECTS.put((byte) 22, new EffectSupport(R.string.pref_camera_coloreffect_entry_xpro, R.drawable.bg_camera_filter_blue, (byte) 70, getColorEffectName(R.string.pref_camera_coloreffect_entry_xpro)));
        ALL_COLOR_EFFECTS.put((byte) 21, new EffectSupport(R.string.pref_camera_coloreffect_entry_mono, R.drawable.color_effects_heibai, (byte) 61, getColorEffectName(R.string.pref_camera_coloreffect_entry_mono)));
        ALL_COLOR_EFFECTS.put((byte) 14, new EffectSupport(R.string.pref_camera_coloreffect_entry_laody, R.drawable.color_effects_laozhaopian, (byte) 58, getColorEffectName(R.string.pref_camera_coloreffect_entry_laody)));
        ALL_COLOR_EFFECTS.put((byte) 17, new EffectSupport(R.string.pref_camera_coloreffect_entry_earlybird, R.drawable.bg_camera_filter_halo, (byte) 54, getColorEffectName(R.string.pref_camera_coloreffect_entry_earlybird)));
        ALL_COLOR_EFFECTS.put((byte) 25, new EffectSupport(R.string.pref_camera_coloreffect_entry_lofi, R.drawable.color_effects_lofi, (byte) 60, getColorEffectName(R.string.pref_camera_coloreffect_entry_lofi)));
        ALL_COLOR_EFFECTS.put((byte) 12, new EffectSupport(R.string.pref_camera_coloreffect_entry_fugu, R.drawable.bg_camera_filter_nostalgia, (byte) 56, getColorEffectName(R.string.pref_camera_coloreffect_entry_fugu)));
        ALL_COLOR_EFFECTS.put((byte) 15, new EffectSupport(R.string.pref_camera_coloreffect_entry_lianghong, R.drawable.bg_camera_filter_dawn, (byte) 59, getColorEffectName(R.string.pref_camera_coloreffect_entry_lianghong)));
        ALL_COLOR_EFFECTS.put((byte) 23, new EffectSupport(R.string.pref_camera_coloreffect_entry_hudson, R.drawable.color_effects_huanghun, (byte) 57, getColorEffectName(R.string.pref_camera_coloreffect_entry_hudson)));
        ALL_COLOR_EFFECTS.put((byte) 16, new EffectSupport(R.string.pref_camera_coloreffect_entry_yunduan, R.drawable.color_effects_tongnian, (byte) 71, getColorEffectName(R.string.pref_camera_coloreffect_entry_yunduan)));
        ALL_COLOR_EFFECTS.put((byte) 18, new EffectSupport(R.string.pref_camera_coloreffect_entry_nyy, R.drawable.color_effects_huanghun, (byte) 65, getColorEffectName(R.string.pref_camera_coloreffect_entry_nyy)));
        ALL_COLOR_EFFECTS.put((byte) 11, new EffectSupport(R.string.pref_camera_coloreffect_entry_rixi, R.drawable.color_effects_qingchun, (byte) 67, getColorEffectName(R.string.pref_camera_coloreffect_entry_rixi)));
        ALL_COLOR_EFFECTS.put((byte) 20, new EffectSupport(R.string.pref_camera_coloreffect_entry_food, R.drawable.color_effects_xuhuan, (byte) 55, getColorEffectName(R.string.pref_camera_coloreffect_entry_food)));
    }

    /**
     * Protected constructor; every member is static.
     */
    protected EffectUtil() {
    }

    /**
     * Puts the three color modes at 0 to 2 and the six AI movie effects at 3 to 8 into the given
     * map, overwriting any existing keys; a null map is ignored.
     */
    public static void addColorModeAndAiMovieEffect(Map<Byte, EffectSupport> allColorEffects) {
        if (allColorEffects != null) {
            int nameNormal;
            int nameBright;
            int nameSoft;
            // The configuration switch only selects which title strings the color modes use. Their
            // names are derived from the chosen titles, so stored names differ between the two
            // configurations.
            if (CustomConfigurationUtil.isAllowDisplayLeica()) {
                nameNormal = R.string.title_colormode_normal;
                nameBright = R.string.title_colormode_bright;
                nameSoft = R.string.title_colormode_soft;
            } else {
                nameNormal = R.string.colormode_title_normal;
                nameBright = R.string.colormode_title_bright;
                nameSoft = R.string.colormode_title_soft;
            }
            allColorEffects.put(COLOR_MODE_NORMAL_INDEX, new EffectSupport(nameNormal, R.drawable.bg_camera_film_effect_standard, (byte) 51, getColorEffectName(nameNormal)));
            allColorEffects.put(COLOR_MODE_BRIGHT_INDEX, new EffectSupport(nameBright, R.drawable.bg_camera_film_effect_vivid, (byte) 50, getColorEffectName(nameBright)));
            allColorEffects.put(COLOR_MODE_SOFT_INDEX, new EffectSupport(nameSoft, R.drawable.bg_camera_film_effect_smooth, (byte) 52, getColorEffectName(nameSoft)));
            // AI movie names are fixed literals rather than derived from titles;
            // getSupportAiMovieModeList returns these same strings, so the two places must stay in
            // step.
            allColorEffects.put((byte) 3, new EffectSupport(R.string.ai_cinema_effect_none, R.drawable.bg_camera_movie_filter_none, (byte) 98, "None"));
            allColorEffects.put(AI_MOVIE_AICOLOR_EFFECT_INDEX, new EffectSupport(R.string.ai_cinema_effect_color, R.drawable.bg_camera_movie_filter_ai_color, (byte) 95, "AI Color"));
            allColorEffects.put(AI_MOVIE_PORTRAIT_FICTITIOUS_EFFECT_INDEX, new EffectSupport(R.string.ai_cinema_effect_bokeh, R.drawable.bg_camera_movie_filter_blur, (byte) 100, "Background blur"));
            allColorEffects.put(AI_MOVIE_NOSTALGIA_EFFECT_INDEX, new EffectSupport(R.string.ai_cinema_effect_nostalgia, R.drawable.bg_camera_movie_filter_nostalgia, (byte) 99, "Vintage"));
            allColorEffects.put(AI_MOVIE_HITCHCOCK_EFFECT_INDEX, new EffectSupport(R.string.ai_cinema_effect_hitchcock, R.drawable.bg_camera_movie_filter_hitchcock, (byte) 97, "Suspense"));
            allColorEffects.put(AI_MOVIE_FRESH_EFFECT_INDEX, new EffectSupport(R.string.ai_cinema_effect_fresh, R.drawable.bg_camera_movie_filter_fresh, (byte) 96, "Fresh"));
        }
    }

    /**
     * Returns the effect value (the key in the effect table) whose English name is the given one;
     * an unknown or null name gives the original effect (no filter).
     *
     * @param effectName English effect name as persisted
     * @return effect value
     */
    public static byte getEffectValueByEffectName(String effectName) {
        // Scans in insertion order and returns the first equal name. equals is called on the
        // stored name, so a null effectName matches nothing as long as stored names are non-null.
        for (Map.Entry<Byte, EffectSupport> entry : ALL_COLOR_EFFECTS.entrySet()) {
            if (entry.getValue().getName().equals(effectName)) {
                return entry.getKey();
            }
        }
        // Returns 9 even for callers that work with color modes or AI movie, whose empty indices
        // are 0 and 3.
        return NORMAL_EFFECT_BEGIN_INDEX;
    }

    /**
     * Resolves the resource id through LocalizeUtil.getEnglishString with the application context.
     * The static initializer calls it for each filter, so that context is consulted when
     * EffectUtil first loads.
     */
    public static String getColorEffectName(int colorId) {
        return LocalizeUtil.getEnglishString(AppUtil.getContext(), colorId);
    }

    /**
     * Maps a displayed title back to its stored name by resolving each entry's title with the
     * given context and comparing the strings. forTransport switches to the table from
     * HwEffectFilter.getAllNewColorEffects. Null input or no match gives "none", and a title
     * shared by two entries resolves to the first one.
     */
    public static String getEffectNameByEffectTitle(Context context, String effectTitle, boolean forTransport) {
        if (context == null || effectTitle == null) {
            return COLOR_EFFECT_ZY_NONE;
        }
        Map<Byte, EffectSupport> allColorEffects;
        if (forTransport) {
            allColorEffects = HwEffectFilter.getAllNewColorEffects();
        } else {
            allColorEffects = ALL_COLOR_EFFECTS;
        }
        for (Map.Entry<Byte, EffectSupport> entry : allColorEffects.entrySet()) {
            if (context.getString(entry.getValue().getTitle()).equals(effectTitle)) {
                return entry.getValue().getName();
            }
        }
        return COLOR_EFFECT_ZY_NONE;
    }

    /**
     * Parses the decimal string form of an index. Null, non-numeric or out-of-range text such as
     * "200" makes Byte.parseByte throw NumberFormatException, which is logged and turned into -1.
     */
    public static byte getFilterIndex(String value) {
        byte filterIndex;
        try {
            filterIndex = Byte.parseByte(value);
        } catch (NumberFormatException e) {
            filterIndex = INVALID_FILTER_INDEX;
            Log.error(TAG, LogHelper.createBuilder("getFilterIndex error: ").append(e.getMessage()).toString());
        }
        return filterIndex;
    }

    /**
     * Picks the empty index by family, with color modes taking priority over AI movie: (true, any)
     * gives 0, (false, true) gives 3 and (false, false) gives 9. isFilterNull applies the same
     * priority.
     */
    public static byte getFilterNull(boolean isSupportLeicaColor, boolean isSupportAIMovie) {
        if (isSupportLeicaColor) {
            return getLeicaColorEmpty();
        }
        if (isSupportAIMovie) {
            return getAiBeginIndex();
        }
        return getNormalBeginIndex();
    }

    /**
     * Returns the effect names the current camera offers for AI movie, always starting with
     * "None". A null env gives an empty list.
     */
    public static List<String> getSupportAiMovieModeList(FunctionEnvironmentInterface env) {
        boolean isSupportPortraitFictitious;
        boolean isSupportAiColor;
        List<String> retList = new ArrayList<>(10);
        if (env == null) {
            Log.error(TAG, "getSupportAIMovieModeLists return false, env == null");
            return retList;
        }
        // The default 7 sets all three back camera bits. When the key is missing or -1, the back
        // camera gets every effect, but the front camera gets only "None". A read value of 0 is
        // kept and also yields only "None".
        int mivoViaFlag = 7;
        Integer value = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
        if (!(value == null || value.intValue() == -1)) {
            mivoViaFlag = value.intValue();
        }
        // Each front camera mask is the back camera mask shifted ten bits up: 2048 vs 2 for AI
        // color, 1024 vs 1 for blur and 4096 vs 4 for the special effects.
        if (env.isFrontCamera()) {
            isSupportAiColor = (mivoViaFlag & 2048) != 0;
        } else {
            isSupportAiColor = (mivoViaFlag & 2) != 0;
        }
        if (env.isFrontCamera()) {
            isSupportPortraitFictitious = (mivoViaFlag & 1024) != 0;
        } else {
            isSupportPortraitFictitious = (mivoViaFlag & 1) != 0;
        }
        // Example: a back camera with flag 6 (2 | 4) gives None, AI Color, Vintage, Suspense and
        // Fresh, but no Background blur.
        int isSupportSpecialEffecrs = 0;
        if (env.isFrontCamera()) {
            if ((mivoViaFlag & 4096) != 0) {
                isSupportSpecialEffecrs = 1;
            } else {
                isSupportSpecialEffecrs = 0;
            }
        } else if ((mivoViaFlag & 4) != 0) {
            isSupportSpecialEffecrs = 1;
        }
        retList.add("None");
        if (isSupportAiColor) {
            retList.add("AI Color");
        }
        if (isSupportPortraitFictitious) {
            retList.add("Background blur");
        }
        // The three special effects are always offered or withheld together.
        if (isSupportSpecialEffecrs != 0) {
            retList.add("Vintage");
            retList.add("Suspense");
            retList.add("Fresh");
        }
        return retList;
    }

    /**
     * Returns the stabilized resolutions without "3840x2160", "1920x1080_60" and "3840x2160_60".
     * It returns null when the source list is null or empty, or when every entry is removed.
     */
    public static String[] getSupportSolutionList(SilentCameraCharacteristics characteristics) {
        List<String> solutionList = getVideoStabilizeSupports(characteristics);
        if (solutionList == null || solutionList.size() < 1) {
            Log.error(TAG, "systemSupportSolutionList error");
            return null;
        }
        List<String> tempSolutionList = new ArrayList<>(solutionList.size());
        for (String sol : solutionList) {
            if (!(RESOLUTION_4K.equals(sol) || RESOLUTION_60FPS.equals(sol) || "3840x2160_60".equals(sol))) {
                tempSolutionList.add(sol);
            }
        }
        String[] strArray = null;
        if (tempSolutionList.size() > 0) {
            strArray = tempSolutionList.toArray(new String[0]);
        }
        return strArray;
    }

    /**
     * Reads the stabilization configurations as a flat int array of triples and builds one string
     * per triple with StringUtil.convertSizeToString; for example, six ints give two entries. A
     * null or empty array, or one whose length is not a multiple of three, is logged and gives
     * null.
     */
    public static List<String> getVideoStabilizeSupports(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            Log.debug(TAG, "characteristics = null");
            return null;
        }
        int[] ints = characteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_VIDEO_STABILIZATION_CONFIGURATIONS);
        List<String> solutionList = null;
        if (ints != null && ints.length > 0 && (ints.length % 3) - 0 == 0) {
            solutionList = new ArrayList<>(ints.length);
            int resolutionLength = ints.length / 3;
            for (int i = 0; i < resolutionLength; i++) {
                solutionList.add(StringUtil.convertSizeToString(ints[i * 3], ints[(i * 3) + 1], ints[(i * 3) + 2]));
            }
            return solutionList;
        }
        Log.error(TAG, "getVideoStabilizeSupports error");
        return null;
    }

    /**
     * Same value as AI_MOVIE_NO_EFFECT_INDEX, the "None" AI movie entry.
     */
    public static byte getAiBeginIndex() {
        return (byte) 3;
    }

    /**
     * Returns 0, the color mode normal index, not the AI movie "None" index 3 that getAiBeginIndex
     * gives.
     */
    public static byte getAiMovieModeEmpty() {
        return (byte) 0;
    }

    public static byte getAiMoviePortraitFictitiousEffectIndex() {
        return AI_MOVIE_PORTRAIT_FICTITIOUS_EFFECT_INDEX;
    }

    /**
     * indexOf boxes the byte to a Byte, and Byte.equals compares values, so any index from 3 to 8
     * is found.
     */
    public static boolean isAiMovieEffect(byte colorEffectIndex) {
        return AI_MOVIE_INDEXS.indexOf(colorEffectIndex) >= 0;
    }

    /**
     * Checks, in order: non-null env and characteristics, a mode listed in MODES_SUPPORT_AI_MOVIE,
     * the hosting Activity being the main entry, a non-null and non-zero AI video value, then the
     * custom configuration switch. The support value is read from env.getCharacteristics(); the
     * passed characteristics are only null-checked.
     */
    public static boolean isAiMovieSupported(FunctionEnvironmentInterface env, SilentCameraCharacteristics cameraCharacteristics) {
        if (env == null) {
            Log.error(TAG, "isAIMovieSupported return false, env == null");
            return false;
        } else if (cameraCharacteristics == null) {
            Log.error(TAG, "isAIMovieSupported return false, cameraCharacteristics == null");
            return false;
        } else if (!MODES_SUPPORT_AI_MOVIE.contains(env.getModeName())) {
            Log.error(TAG, "isAIMovieSupported return false, not video");
            return false;
        }
        Context context = env.getContext();
        // A context that is not an Activity skips this check.
        if ((context instanceof Activity) && !ActivityUtil.isEntryMain((Activity) context)) {
            Log.error(TAG, "isAIMovieSupported return false, not entry main");
            return false;
        }
        Integer mivoViaSupport = env.getCharacteristics().get(CameraCharacteristicsEx.HUAWEI_AI_VIDEO_SUPPORT);
        // Any non-zero value passes here, including -1, which getSupportAiMovieModeList treats as
        // absent and replaces with 7.
        if (mivoViaSupport == null || mivoViaSupport.intValue() == 0) {
            Log.error(TAG, "isAIMovieSupported return false, not support ai video");
            return false;
        } else if (CustomConfigurationUtil.isAiMovieEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The fold-with-second-display test runs before the null check, so those products return false
     * without logging. Otherwise support only requires the color mode byte array to exist and be
     * non-empty.
     */
    public static boolean isCameraDmFilterSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (ProductTypeUtil.isFoldProductWithSecondDisp()) {
            return false;
        }
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isCameraDMFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        byte[] ints = cameraCharacteristics.get(CameraCharacteristicsEx.ANDROID_HW_SUPPORTED_COLOR_MODES);
        return ints != null && ints.length >= 1;
    }

    /**
     * Support only requires the color effect mode byte array to exist with at least one element;
     * its contents are not inspected.
     */
    public static boolean isCameraFilterSupported(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isCameraFilterSupported return false, cameraCharacteristics == null");
            return false;
        }
        byte[] ints = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_MODES);
        return ints != null && ints.length >= 1;
    }

    /**
     * Returns true for the active family's empty index, for any color mode 0 to 2 and for any AI
     * movie effect 3 to 8. Unparsable text gives -1, which matches none of these and returns
     * false, and "12" also returns false.
     */
    public static boolean isCloseEffectLevel(String effect, boolean isSupportLeicaColor, boolean isSupportAIMovie) {
        if (isFilterNull(effect, isSupportLeicaColor, isSupportAIMovie)) {
            return true;
        }
        byte filterIndex = getFilterIndex(effect);
        if (isLeicaColor(filterIndex) || isAiMovieEffect(filterIndex)) {
            return true;
        }
        return false;
    }

    public static boolean isColorEffectNewUxSupported(SilentCameraCharacteristics cameraCharacteristics) {
        boolean isSupported = false;
        if (cameraCharacteristics == null) {
            Log.error(TAG, "isColorEffectNewUXSupported return false, cameraCharacteristics == null");
            return false;
        }
        Byte ints = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_COLOR_EFFECT_NEW_UX_SUPPORTED);
        if (ints != null && ints.byteValue() == (byte) 1) {
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * True only when the parsed index equals the empty index of the family chosen with
     * getFilterNull's priority. Examples: ("0", true, any) is true, ("3", false, true) is true,
     * ("3", true, true) is false because color modes take precedence, and ("9", false, true) is
     * false.
     */
    public static boolean isFilterNull(String effect, boolean isSupportLeicaColor, boolean isSupportAIMovie) {
        byte filterIndex = getFilterIndex(effect);
        // -1 never counts as empty, even when it came from the literal "-1".
        if (filterIndex == INVALID_FILTER_INDEX) {
            return false;
        }
        boolean isLeicaFilterNull;
        boolean isAIMovieFilterNull;
        boolean isNormalFilterNull;
        if (isSupportLeicaColor && filterIndex == getLeicaColorEmpty()) {
            isLeicaFilterNull = true;
        } else {
            isLeicaFilterNull = false;
        }
        if (isSupportLeicaColor || !isSupportAIMovie || filterIndex != getAiBeginIndex()) {
            isAIMovieFilterNull = false;
        } else {
            isAIMovieFilterNull = true;
        }
        if (isSupportLeicaColor || isSupportAIMovie || filterIndex != getNormalBeginIndex()) {
            isNormalFilterNull = false;
        } else {
            isNormalFilterNull = true;
        }
        return isLeicaFilterNull || isAIMovieFilterNull || isNormalFilterNull;
    }

    /**
     * Same value as COLOR_MODE_LAST_INDEX, the highest color mode index.
     */
    public static int getLastLeicaColor() {
        return 2;
    }

    /**
     * Both this getter and getNormalColorEmpty return 0, the normal color mode.
     */
    public static byte getLeicaColorEmpty() {
        return COLOR_MODE_NORMAL_INDEX;
    }

    public static byte getNormalBeginIndex() {
        return NORMAL_EFFECT_BEGIN_INDEX;
    }

    public static byte getNormalColorEmpty() {
        return COLOR_MODE_NORMAL_INDEX;
    }

    /**
     * The string "none", which getEffectNameByEffectTitle also returns when nothing matches.
     */
    public static String getNormalColorEmptyName() {
        return COLOR_EFFECT_ZY_NONE;
    }

    /**
     * Converts a table index to a zero-based position among the ordinary filters: 9 becomes 0 and
     * 12 becomes 3. Color mode and AI movie indices give negative results, for example 3 becomes
     * -6.
     */
    public static byte getRealNormalColorIndex(byte filterIndex) {
        return (byte) (filterIndex - 9);
    }

    public static boolean isLeicaColor(byte colorEffectIndex) {
        // Exactly the range 0 to 2, so the -1 from a failed parse is excluded.
        return colorEffectIndex == (byte) 0 || colorEffectIndex == (byte) 1 || colorEffectIndex == (byte) 2;
    }

    public static boolean isLeicaColorBright(byte filterIndex) {
        return filterIndex == (byte) 1;
    }

    public static boolean isLeicaColorNormal(byte filterIndex) {
        return filterIndex == (byte) 0;
    }

    public static boolean isLeicaColorSoft(byte filterIndex) {
        return filterIndex == (byte) 2;
    }

    /**
     * byte is signed, so only 9 to 127 count, and -1 from getFilterIndex is excluded.
     */
    public static boolean isNormalColor(byte filterIndex) {
        return filterIndex >= (byte) 9;
    }
}
