/*
 * Builds lookup maps from video size keys, written as width x height with an optional underscore
 * suffix such as _60 or _120, to localized menu titles, and maps a size key to a nominal
 * resolution tier. The two public map builders each return a two-slot array. Slot 0 holds plain
 * titles. Slot 1 holds the "recommond" variants when isSupportFixed1080P is true, and otherwise
 * the very same map object as slot 0. Private per-group builders each fill a fresh ArrayMap that
 * the top-level builders merge with putAll. Every title is formatted at build time from the
 * context's resources, so the maps must be rebuilt to follow a language change.
 * getResolutionAbbreviation stands apart: it shares only the full-screen key set with the map
 * builders.
 */
package com.huawei.camera2.uiservice.renderer.convertor;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The video resolution to title description map.
 */
public class VideoResolutionTitleCollection {

    /**
     *  size.
     */
    public static final String RESOULUTION_320_240 = "320x240";
    /**
     *  size.
     */
    public static final String RESOULUTION_640_480 = "640x480";
    /**
     *  size.
     */
    public static final String RESOULUTION_640_480_120 = "640x480_120";
    /**
     *  size.
     */
    public static final String RESOULUTION_720_480 = "720x480";
    /**
     *  size.
     */
    public static final String RESOULUTION_176_144 = "176x144";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720 = "1280x720";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720_120 = "1280x720_120";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720_240 = "1280x720_240";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720_480 = "1280x720_480";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720_960 = "1280x720_960";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720_1920 = "1280x720_1920";
    /**
     *  size.
     */
    public static final String RESOULUTION_1280_720_7680 = "1280x720_7680";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1080 = "1920x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1080_90 = "1920x1080_90";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1080_120 = "1920x1080_120";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1080_240 = "1920x1080_240";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1080_960 = "1920x1080_960";
    /**
     *  size.
     */
    public static final String RESOULUTION_960_544 = "960x544";
    /**
     *  size.
     */
    public static final String RESOULUTION_800_480 = "800x480";
    /**
     *  size.
     */
    public static final String RESOULUTION_864_480 = "864x480";
    /**
     *  size.
     */
    public static final String RESOULUTION_1440_720 = "1440x720";
    /**
     *  size.
     */
    public static final String RESOULUTION_1680_720 = "1680x720";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_864 = "1920x864";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_880 = "1920x880";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_896 = "1920x896";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_920 = "1920x920";
    /**
     *  size.
     */
    public static final String RESOULUTION_2160_1064 = "2160x1064";
    /**
     *  size.
     */
    public static final String RESOULUTION_2240_1080 = "2240x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2288_1080 = "2288x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2304_1064 = "2304x1064";
    /**
     *  size.
     */
    public static final String RESOULUTION_2304_1080 = "2304x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2336_1080 = "2336x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2368_1080 = "2368x1080";
    /**
     *  size.
     */
    public static final String RESOLUTION_2376_1080 = "2376x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2400_1080 = "2400x1080";
    /**
     *  size.
     */
    public static final String RESOLUTION_2512_1080 = "2512x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2560_1080 = "2560x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_2160_1080 = "2160x1080";
    /**
     *  size.
     */
    public static final String RESOULUTION_3840_2160_60 = "3840x2160_60";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1080_60 = "1920x1080_60";
    /**
     *  size.
     */
    public static final String RESOULUTION_3840_2160 = "3840x2160";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1088 = "1920x1088";
    /**
     *  size.
     */
    public static final String RESOULUTION_2880_1440 = "2880x1440";
    /**
     *  size.
     */
    public static final String RESOULUTION_1920_1088_60 = "1920x1088_60";

    /**
     * Nominal resolution tiers keyed by frame height. getResolutionAbbreviation returns one of
     * these, or 0 for a null or unparsable input.
     */
    public static final int RESOLUTION_480P = 480;
    public static final int RESOLUTION_720P = 720;
    public static final int RESOLUTION_1080P = 1080;
    public static final int RESOLUTION_1440P = 1440;
    public static final int RESOLUTION_2160P = 2160;

    /**
     * Aspect-ratio numerators used as the first format argument for ultra-wide sizes, paired with
     * 9 as the denominator. For example, 2240x1080 and 1920x920 are both titled with 18.7, 9 and
     * 1080, and 2400x1080 and 1920x864 with 20, 9 and 1080.
     */
    private static final int RESOULUTION_18 = 18;
    private static final float RESOULUTION_18_3 = 18.3f;
    private static final float RESOULUTION_18_7 = 18.7f;

    private static final int RESOULUTION_19 = 19;
    private static final float RESOULUTION_19_2 = 19.2f;
    private static final float RESOULUTION_19_5 = 19.5f;
    private static final float RESOULUTION_19_8 = 19.8f;

    private static final int RESOULUTION_20 = 20;

    /**
     * Small integers used as ratio parts (4:3, 3:2, 16:9, 11:9, 21:9). The value 4 also serves as
     * the third argument of the 4K description strings, in the slot where the 1080p strings
     * receive a height.
     */
    private static final int RESOULUTION_2 = 2;
    private static final int RESOULUTION_3 = 3;
    private static final int RESOULUTION_4 = 4;
    private static final int RESOULUTION_9 = 9;
    private static final int RESOULUTION_11 = 11;
    private static final int RESOULUTION_16 = 16;
    private static final int RESOULUTION_21 = 21;

    /**
     * Heights passed as the last format argument for sizes that have no matching tier constant,
     * such as 144 for 176x144 and 544 for 960x544.
     */
    private static final int RESOULUTION_240 = 240;
    private static final int RESOULUTION_144 = 144;
    private static final int RESOULUTION_480 = 480;
    private static final int RESOULUTION_544 = 544;
    private static final int RESOULUTION_720 = 720;
    private static final int RESOULUTION_1080P = 1080;

    /**
     * Candidate tiers for the nearest-height search, and their order matters. The first element is
     * the result when no height can be parsed. The search only replaces its best match on a
     * strictly smaller difference, so an earlier tier wins a tie: a height of 600 is 120 away from
     * both 720 and 480 and yields 720.
     */
    private static final int[] RESOLUTION_ABBREVIATION_SET = {
            RESOLUTION_1080P, RESOLUTION_720P, RESOLUTION_1440P, RESOLUTION_2160P, RESOLUTION_480P
    };

    /**
     * Full-screen keys whose height is below 1080 but that are still abbreviated as 1080p. When
     * the device supports the special full-screen UI, these keys get the bare full-screen label in
     * the first full-screen map instead of the 1080p title. It is a List so that contains() can
     * test membership.
     */
    private static final List<String> PSEUDO_FULL_SCREEN_1080P = new ArrayList<>(Arrays.asList(
            RESOULUTION_2160_1064, // Max Ratio : 2.0300
            RESOULUTION_1920_920,  // Max Ratio : 2.0869 (1920/920)
            RESOULUTION_1920_896,  // Max Ratio : 2.1429 (1920/896)
            RESOULUTION_2304_1064, // Max Ratio : 2.1654 (2304/1064)
            RESOULUTION_1920_880,  // Max Ratio : 2.1818 (1920/880)
            RESOULUTION_1920_864   // Max Ratio : 2.2222 (1920/864)
    ));

    /**
     * Full-screen keys whose height is exactly 1080. In the first full-screen map they always get
     * the 1080p full-screen title, whatever the UI support.
     */
    private static final String[] FULL_SCREEN_STRICTLY_1080P = {
            RESOULUTION_2560_1080, RESOULUTION_2400_1080, RESOULUTION_2240_1080,
            RESOULUTION_2336_1080, RESOLUTION_2376_1080, RESOULUTION_2368_1080,
            RESOULUTION_2304_1080, RESOULUTION_2160_1080, RESOULUTION_2288_1080,
            RESOLUTION_2512_1080
    };

    /**
     * Union of both full-screen groups, with the pseudo entries first, 16 keys in all. It is built
     * once at class load. It drives both loops in createFullVideoSizeToTitleMaps and the early
     * 1080 return in getResolutionAbbreviation.
     */
    private static final String[] FULL_SCREEN_1080P_SET = Stream.concat(
            PSEUDO_FULL_SCREEN_1080P.stream(),
            Arrays.stream(FULL_SCREEN_STRICTLY_1080P)
    ).toArray(String[]::new);

    private static final String TAG = VideoResolutionTitleCollection.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private VideoResolutionTitleCollection() {
    }

    /**
     * The video resolution to title description map for 4:3
     * <p>Note: the map will be wrong if the device changes language.
     *
     * @param context context
     * @return map
     */
    private static Map<String, String> create4To3VideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        // 30 is only the initial capacity. ArrayMap grows past it, so adding more keys costs a
        // resize rather than losing entries.
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        // The flag only picks the string resource. Keys and format arguments are the same in both
        // branches: 640x480 is formatted with 4, 3 and 480, and 320x240 with 4, 3 and 240.
        if (isSupportFixed1080P) {
            map.put(RESOULUTION_640_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_4, RESOULUTION_3, RESOULUTION_480));
            map.put(RESOULUTION_320_240,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_4, RESOULUTION_3, RESOULUTION_240));
        } else {
            map.put(RESOULUTION_640_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_4, RESOULUTION_3, RESOULUTION_480));
            map.put(RESOULUTION_320_240,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_4, RESOULUTION_3, RESOULUTION_240));
        }
        return map;
    }

    /**
     * The video resolution to title description map for 3:2
     * <p>Note: the map will be wrong if the device changes language.
     *
     * @param context context
     * @return map
     */
    private static Map<String, String> create3To2VideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        // 720x480 is the only 3:2 size. Both branches pass 3, 2 and 480 and differ only in the
        // string resource.
        if (isSupportFixed1080P) {
            map.put(RESOULUTION_720_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_3, RESOULUTION_2, RESOULUTION_480));
        } else {
            map.put(RESOULUTION_720_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_3, RESOULUTION_2, RESOULUTION_480));
        }
        return map;
    }

    /**
     * The video resolution to title description map for 16:9.
     * <p>Note: the map will be wrong if the device changes language.
     *
     * @param context context
     * @param isSupportFixed1080P whether support fixed 1080p
     * @return map
     */
    private static Map<String, String> create16To9VideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        // The 4K entry uses its own string resource and passes 4 where the others pass a height.
        // 1920x1088 and 1920x1080 produce identical titles, as do 864x480 and 800x480, so two keys
        // can show the same text.
        if (isSupportFixed1080P) {
            map.put(RESOULUTION_3840_2160,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_4k_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_4));
            map.put(RESOULUTION_1920_1088,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1920_1080,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1280_720,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_720P));
            map.put(RESOULUTION_960_544,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_544));
            map.put(RESOULUTION_864_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_480));
            map.put(RESOULUTION_800_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_480));
        } else {
            map.put(RESOULUTION_3840_2160,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_4k_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_4));
            map.put(RESOULUTION_1920_1088,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1920_1080,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1280_720,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_720P));
            map.put(RESOULUTION_960_544,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_544));
            map.put(RESOULUTION_864_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_480));
            map.put(RESOULUTION_800_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_480));
        }

        return map;
    }

    /**
     * The video resolution to title description map for 18:9.
     * <p>Note: the map will be wrong if the device changes language.
     *
     * @param context context
     * @param isSupportFixed1080P whether support fixed 1080p
     * @return map
     */
    private static Map<String, String> create18To9VideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        // 2160x1064 gets exactly the same 18:9 1080 title as 2160x1080 in both branches. The
        // 2880x1440 entry uses the 4K string resource with 1440 as its third argument.
        if (isSupportFixed1080P) {
            map.put(RESOULUTION_2880_1440,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_4k_proportion_description_recommond,
                            18, 9, 1440));
            map.put(RESOULUTION_2160_1080,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            18, 9, 1080));
            map.put(RESOULUTION_2160_1064,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            18, 9, 1080));
            map.put(RESOULUTION_1440_720,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            18, 9, 720));
        } else {
            map.put(RESOULUTION_2880_1440,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_4k_proportion_description,
                            18, 9, 1440));
            map.put(RESOULUTION_2160_1080,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            18, 9, 1080));
            map.put(RESOULUTION_2160_1064,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                    18, 9, 1080));
            map.put(RESOULUTION_1440_720,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            18, 9, 720));
        }
        return map;
    }

    /**
     * Builds the complete recommended-title map. It first adds thirteen ultra-wide and small
     * sizes, then merges every per-group builder called with true. Each getLocalizeString call
     * runs now, so the stored strings reflect the locale at the moment of the call.
     */
    private static Map<String, String> createRecommandTitleMap(Context context) {
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        // These ratios are passed as float constants such as 18.7, so the description string
        // receives a decimal first argument for these widths, while 2400x1080 and 2512x1080
        // receive the integers 20 and 21.
        map.put(RESOULUTION_2240_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_18_7, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2336_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19_5, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOLUTION_2376_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19_8, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2368_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19_8, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2400_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_20, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2304_1064,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19_5, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2304_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19_2, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_1920_920,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_18_7, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2288_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_1920_896,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_19_2, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_1920_864,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_20, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOLUTION_2512_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_21, RESOULUTION_9, RESOLUTION_1080P));
        // 176x144 is titled as 11:9 at height 144, while getResolutionAbbreviation rounds the same
        // key to the 480 tier, the closest one available.
        map.put(RESOULUTION_176_144,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                        RESOULUTION_11, RESOULUTION_9, RESOULUTION_144));
        // Merged after the direct entries. Map.putAll overwrites equal keys, so if a key ever
        // appears both above and in a group map, the group map's title wins, and among the groups
        // the later call wins. The keys shown here do not overlap.
        map.putAll(createMovieVideoSizeToTitleMap(context, true));
        map.putAll(create60FpsVideoSizeToTitleMap(context, true));
        map.putAll(create4To3VideoSizeToTitleMap(context, true));
        map.putAll(create3To2VideoSizeToTitleMap(context, true));
        map.putAll(create16To9VideoSizeToTitleMap(context, true));
        map.putAll(create18To9VideoSizeToTitleMap(context, true));
        map.putAll(createSlowMotionVideoSizeToTitleMap(context, true));
        return map;
    }

    /**
     * Plain-title counterpart of createRecommandTitleMap. It uses the same keys, format arguments
     * and merge order, with every builder run with false so that the non-recommended string
     * resources are used. Both maps therefore end up with identical key sets.
     */
    private static Map<String, String> createFirstTitleMap(Context context) {
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        map.put(RESOULUTION_2240_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_18_7, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2336_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19_5, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOLUTION_2376_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19_8, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2368_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19_8, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2400_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_20, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2304_1064,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19_5, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2304_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19_2, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_1920_920,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_18_7, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_2288_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_1920_896,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_19_2, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_1920_864,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_20, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOLUTION_2512_1080,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_21, RESOULUTION_9, RESOLUTION_1080P));
        map.put(RESOULUTION_176_144,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        RESOULUTION_11, RESOULUTION_9, RESOULUTION_144));
        map.putAll(createMovieVideoSizeToTitleMap(context, false));
        map.putAll(create60FpsVideoSizeToTitleMap(context, false));
        map.putAll(create4To3VideoSizeToTitleMap(context, false));
        map.putAll(create3To2VideoSizeToTitleMap(context, false));
        map.putAll(create16To9VideoSizeToTitleMap(context, false));
        map.putAll(create18To9VideoSizeToTitleMap(context, false));
        map.putAll(createSlowMotionVideoSizeToTitleMap(context, false));
        return map;
    }

    /**
     * With the flag set, returns a freshly built recommended map. Otherwise it returns the given
     * map itself, not a copy, so both slots of the caller's array refer to one instance.
     */
    private static Map<String, String> createSecondTitleMap(Context context, boolean isSupportFixed1080P,
        Map<String, String> map) {
        if (isSupportFixed1080P) {
            return createRecommandTitleMap(context);
        }

        return map;
    }

    /**
     * create video title map.
     *
     * @param context context
     * @return video size-title map
     */
    public static Map<String, String>[] createVideoSizeToTitleMaps(Context context, boolean isSupportFixed1080P) {
        // Always built, because it fills slot 0 and is also the slot-1 fallback.
        Map<String, String> map1 = createFirstTitleMap(context);
        Map<String, String> map2 = createSecondTitleMap(context, isSupportFixed1080P, map1);
        // The slot order is the contract: index 0 holds plain titles, index 1 holds recommended
        // titles or the index-0 map again.
        return new Map[] {map1,map2};
    }

    /**
     * create full video title map.
     *
     * @param context context
     * @return video size-title map
     */
    public static Map<String, String>[] createFullVideoSizeToTitleMaps(
            @NonNull Context context, boolean isSupportFixed1080P) {
        Map<String, String> map1 = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        // Non-null only when the special full-screen UI is supported. That null check then acts as
        // the switch in the loop below.
        final String fullScreen = CameraUtil.isFullScreenSpecialUiSupported(context) ?
                context.getResources().getString(R.string.full_screen_description) : null;
        // Computed once and shared by every key that does not take the bare label. It formats the
        // full-screen label together with 1080.
        String fullScreen1080pTitle = LocalizeUtil.getLocalizeString(context,
                R.string.resolution_1080p_full_screen_description,
                context.getResources().getString(R.string.full_screen_description), 1080);
        // Example: with special UI support, 1920x864 (pseudo) maps to the bare label and 2400x1080
        // (strict) to the 1080p full-screen title. Without support, both get the 1080p full-screen
        // title.
        for (String key : FULL_SCREEN_1080P_SET) {
            if (fullScreen != null && PSEUDO_FULL_SCREEN_1080P.contains(key)) {
                map1.put(key, fullScreen);
            } else {
                map1.put(key, fullScreen1080pTitle);
            }
        }

        Map<String, String> map2;
        // The recommended map ignores the pseudo/strict split. With special UI support every key,
        // strict ones included, gets the bare label. Otherwise every key gets the recommended
        // 1080p full-screen title.
        if (isSupportFixed1080P) {
            final String fullScreen1080pRecomandTitle = CameraUtil.isFullScreenSpecialUiSupported(context) ?
                    context.getResources().getString(R.string.full_screen_description) :
                    LocalizeUtil.getLocalizeString(context,
                            R.string.resolution_1080p_full_screen_description_recommond,
                            context.getResources().getString(R.string.full_screen_description), 1080);
            // A separate map, so that slot 1 can hold different titles for the same sixteen keys.
            map2 = new ArrayMap<String, String>(30);//adjust this when you add resolutions
            for (String key : FULL_SCREEN_1080P_SET) {
                map2.put(key, fullScreen1080pRecomandTitle);
            }
        } else {
            // Same instance as map1, so a change made through either slot is seen through both.
            map2 = map1;
        }
        return new Map[] {map1,map2};
    }

    /**
     * create video title map for movie.
     *
     * @param context context
     * @return video size-title map
     */
    private static Map<String, String> createMovieVideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        // Two 21:9 sizes, each titled with 21, 9 and its height. 2560x1080 is also in the
        // full-screen set, whose entries live in the separate full-screen maps with different
        // titles.
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions

        if (isSupportFixed1080P) {
            map.put(RESOULUTION_2560_1080,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_21, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1680_720,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_21, RESOULUTION_9, RESOLUTION_720P));
        } else {
            map.put(RESOULUTION_2560_1080,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_21, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1680_720,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_21, RESOULUTION_9, RESOLUTION_720P));
        }
        return map;
    }

    /**
     * create video title map for 60 fps.
     *
     * @param context context
     * @return video size-title map
     */
    private static Map<String, String> create60FpsVideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        // The _60 suffix makes these keys distinct from the plain 16:9 keys of the same size, so
        // merging adds entries rather than replacing any. 1920x1088_60 and 1920x1080_60 get the
        // same 1080 title.
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        if (isSupportFixed1080P) {
            map.put(RESOULUTION_1920_1088_60,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1920_1080_60,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));

            // The third argument 4 is passed into the 4K description string here.
            map.put(RESOULUTION_3840_2160_60,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_4k_proportion_description_recommond,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_4));
        } else {
            map.put(RESOULUTION_1920_1088_60,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_1920_1080_60,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOLUTION_1080P));
            map.put(RESOULUTION_3840_2160_60,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_4k_proportion_description,
                            RESOULUTION_16, RESOULUTION_9, RESOULUTION_4));
        }
        return map;
    }

    /**
     * create video title map for super slow motion.
     *
     * @param context context
     * @return video size-title map
     */
    private static Map<String, String> createSlowMotionVideoSizeToTitleMap(Context context, boolean isSupportFixed1080P) {
        // The suffix after the underscore separates frame-rate variants of one size. As a result,
        // eleven keys share only three distinct titles: 16:9 at 1080, 16:9 at 720, and 4:3 at 480
        // for 640x480_120.
        Map<String, String> map = new ArrayMap<String, String>(30);//adjust this when you add resolutions
        if (isSupportFixed1080P) {
            map.put(RESOULUTION_1920_1080_90,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 1080));
            map.put(RESOULUTION_1920_1080_120,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 1080));
            map.put(RESOULUTION_1280_720_240,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 720));
            map.put(RESOULUTION_1920_1080_240,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 1080));
            map.put(RESOULUTION_1920_1080_960,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 1080));
            map.put(RESOULUTION_1280_720_120,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 720));
            map.put(RESOULUTION_640_480_120,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            4, 3, 480));
            map.put(RESOULUTION_1280_720_480,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 720));
            map.put(RESOULUTION_1280_720_960,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 720));
            map.put(RESOULUTION_1280_720_1920,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 720));
            map.put(RESOULUTION_1280_720_7680,
                    LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description_recommond,
                            16, 9, 720));
        } else {
            // The plain branch is delegated to addSlowMotionResolution, which fills this same map
            // in place with the same eleven keys.
            addSlowMotionResolution(context, map);
        }
        return map;
    }

    /**
     * Writes into the caller's map and returns nothing. Any existing entry under one of these keys
     * is replaced.
     */
    private static void addSlowMotionResolution(Context context, Map<String, String> map) {
        map.put(RESOULUTION_1920_1080_90,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 1080));
        map.put(RESOULUTION_1920_1080_120,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 1080));
        map.put(RESOULUTION_1280_720_240,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 720));
        map.put(RESOULUTION_1920_1080_240,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 1080));
        map.put(RESOULUTION_1920_1080_960,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 1080));
        map.put(RESOULUTION_1280_720_120,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 720));
        map.put(RESOULUTION_640_480_120,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        4, 3, 480));
        map.put(RESOULUTION_1280_720_480,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 720));

        map.put(RESOULUTION_1280_720_960,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 720));
        map.put(RESOULUTION_1280_720_1920,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 720));
        map.put(RESOULUTION_1280_720_7680,
                LocalizeUtil.getLocalizeString(context, R.string.resolution_1080p_proportion_description,
                        16, 9, 720));
    }

    /**
     * Get resolution abbreviation.
     *
     * @param videoSize video size
     * @return abbreviation
     */
    public static int getResolutionAbbreviation(String videoSize) {
        // 0 is not one of the tiers, so it marks an input that could not be classified.
        if (videoSize == null) {
            return 0;
        }

        // Full-screen keys always count as 1080p even when their height is lower. Without this
        // check, 1920x864 would fall to 720, being 144 away from 720 but 216 away from 1080.
        for (String resolutionAbbreviation : FULL_SCREEN_1080P_SET) {
            if (resolutionAbbreviation.equals(videoSize)) {
                return RESOLUTION_1080P;
            }
        }

        // Defaults: if the pattern does not match, value stays at the first tier, 1080. The search
        // below then finds a difference of 0 and returns 1080.
        int resolution = RESOLUTION_ABBREVIATION_SET[0];
        int resolutionDifference = Integer.MAX_VALUE;
        int value = resolution;
        // Captures the digits after the first x as the height and ignores anything after them,
        // such as a frame-rate suffix. find() scans the input, so a match need not start at the
        // first character.
        Pattern p = Pattern.compile("\\d+x(\\d+).*");
        Matcher m = p.matcher(videoSize);

        if (m.find()) {
            try {
                // The captured group holds only ASCII digits, so parsing fails only when the
                // height is too long for an int. That case returns 0 rather than a tier.
                value = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                Log.error(TAG, "resolution parse error: " + e.getMessage());
                return 0;
            }
        }

        // Linear nearest-height search over the five tiers. Example: 960x544 gives a height of
        // 544, which is 536, 176, 896, 1616 and 64 away from the tiers in order, so 480 is
        // returned.
        for (int resolutionAbbreviation : RESOLUTION_ABBREVIATION_SET) {
            // The difference can be negative; only its absolute value is compared. Because the
            // comparison is strict, ties keep the earlier tier.
            int tmpDiff = value - resolutionAbbreviation;
            // find the minimum difference
            if (Math.abs(tmpDiff) < resolutionDifference) {
                resolution = resolutionAbbreviation;
                resolutionDifference = Math.abs(tmpDiff);
            }
        }
        // Always one of the five tiers at this point. 0 comes only from the null and parse-failure
        // exits above.
        return resolution;
    }

}
