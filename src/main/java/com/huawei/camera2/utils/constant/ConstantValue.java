/*
 * Gathers the camera app's shared constants as public static fields on a class that cannot be
 * instantiated: preference and configuration keys, mode class names, intent actions, numeric flags
 * and status codes, ratios and tolerances, sizes, and time and storage limits. Most fields are
 * compile-time constants that javac copies into each caller, so reading them does not initialize
 * this class. A smaller set is computed when the class initializes: the camera names and ids from
 * HwCameraAdapterWrap.getCameraAbility(), RATIO_THRESHOLDS and TIME_OF_SHOW_TO_DISMISS from
 * CustomConfigurationUtil, and the Size objects, maps, lists and boxed Byte values. Static
 * initialization runs top to bottom, so the static block fills the three maps right after they are
 * created. The lists that name MODE_NAME fields declared later see real text, not null, only
 * because those fields are constant String literals.
 */
package com.huawei.camera2.utils.constant;

import android.util.Size;

import mivovia.material.HwCameraAdapterWrap;

import com.huawei.camera2.utils.CustomConfigurationUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ConstantValue is relative with common value
 *
 */
@SuppressFBWarnings("MS_MUTABLE_COLLECTION")
public class ConstantValue {
    /**
     * The only constructor is private, so no instance can be created from outside; every member is
     * static and reached through the class name.
     */
    private ConstantValue() {
    }

    /**
     * Calling any static method of a class triggers its initialization, so calling this empty
     * method runs every static initializer at a moment the caller picks, including the adapter and
     * configuration lookups and the static block. Reading a compile-time constant such as VALUE_ON
     * would not do this, because javac inlines its value into the caller.
     */
    public static void staticInit() {
    }

    /**
     * default zoom value
     */
    public static final float DEFAULT_ZOOM_VALUE = 1.0f;

    /**
     * ZOOM_VALUE_NORMALIZE_SCALE
     */
    public static final int ZOOM_VALUE_NORMALIZE_SCALE = 2;

    /**
     * PREVIEW_WIDTH_INDEX
     */
    public static final int PREVIEW_WIDTH_INDEX = 3;

    /**
     * PREVIEW_HEIGHT_INDEX
     */
    public static final int PREVIEW_HEIGHT_INDEX = 2;

    /**
     * PREVIEW_MARGIN_START_INDEX
     */
    public static final int PREVIEW_MARGIN_START_INDEX = 0;

    /**
     * PREVIEW_MARGIN_TOP_INDEX
     */
    public static final int PREVIEW_MARGIN_TOP_INDEX = 1;

    /**
     * PORTRAIT_TEMPLATE_SCALE
     */
    public static final float PORTRAIT_TEMPLATE_SCALE = 0.86f;

    /**
     * A band of 0.1 on each side of RATIO_8_TO_7 (1.1267606) spans about 1.0268 to 1.2268.
     */
    public static final float RATIO_TRI_8TO7_TOLERANCE = 0.1F;

    /**
     * Around RATIO_3_TO_2 (1.5), a band of 0.1 spans 1.4 to 1.6. The 3TO2 40M size, 7680 / 5184 ≈
     * 1.4815, falls inside it, 0.0185 away from 1.5.
     */
    public static final float RATIO_3TO2_TOLERANCE = 0.1F;

    /**
     * Gap for comparing float zoom values. 1.995 and TWO_ZOOM_VALUE (2.0) differ by 0.005, which
     * is inside this gap. 1.98 differs by 0.02, which is outside it.
     */
    public static final float ZOOM_DEVIATION = 0.01f;

    /**
     * Lower end of the zoom range; MAX_ZOOM_VALUE (100.0) is the upper end. DEFAULT_ZOOM_VALUE
     * (1.0) and TWO_ZOOM_VALUE (2.0) lie inside the range, and UNDEFINED_TELE_MIN_ZOOM (-1.0) lies
     * below it.
     */
    public static final float MIN_ZOOM_VALUE = 0.0f;
    /**
     * 变焦比例最大值
     */
    public static final float MAX_ZOOM_VALUE = 100.0f;

    /**
     * the zoom value of 2X zoom
     */
    public static final float TWO_ZOOM_VALUE = 2.0f;

    /**
     * The camera id of the default camera
     */
    public static final String CAMERA_DEFAULT_NAME = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();

    /**
     * The camera name of the back camera
     */
    public static final String CAMERA_BACK_NAME = HwCameraAdapterWrap.getCameraAbility().getBackCameraName();

    /**
     * The camera name of the front camera
     */
    public static final String CAMERA_FRONT_NAME = HwCameraAdapterWrap.getCameraAbility().getFrontCameraName();

    /**
     * The string name of the front camera
     */
    public static final String CAMERA_FRONT_STRING_NAME = "front";

    /**
     * The string name of the back camera
     */
    public static final String CAMERA_BACK_STRING_NAME = "back";

    /**
     * The camera id of the back camera
     */
    public static final int CAMERA_BACK_ID = HwCameraAdapterWrap.getCameraAbility().getBackCameraId();

    /**
     * Like the camera names and ids above it, this is read from HwCameraAdapterWrap once, while
     * the class initializes, and stays fixed for the life of the class. If getCameraAbility() or
     * the getter throws, the first use of the class fails with ExceptionInInitializerError, and
     * later uses get NoClassDefFoundError.
     */
    public static final String MTK_CAMERA_BACK_LOGICAL_ID = HwCameraAdapterWrap.getCameraAbility().getLogicalBackCameraId();

    /**
     * The camera id of the front camera
     */
    public static final int CAMERA_FRONT_ID = HwCameraAdapterWrap.getCameraAbility().getFrontCameraId();

    /**
     * 20M resolution.
     */
    public static final Size CAMERA_RESOLUTION_20M = new Size(5120, 3840);

    /**
     * 24M resolution.
     */
    public static final Size CAMERA_RESOLUTION_24M = new Size(5632, 4224);

    /**
     * 40M resolution.
     */
    public static final Size CAMERA_RESOLUTION_40M = new Size(7296, 5472);

    /**
     * 50M resolution.
     */
    public static final Size CAMERA_RESOLUTION_50M = new Size(8192, 6144);

    /**
     * 9216 × 6912 = 63,700,992 pixels. Its width over height is exactly 4 / 3, which holds for
     * every CAMERA_RESOLUTION size here except the 3TO2 one. android.util.Size is immutable, so
     * one shared instance serves all readers.
     */
    public static final Size CAMERA_RESOLUTION_64M = new Size(9216, 6912);

    /**
     * 12000 × 9000 = 108,000,000 pixels, the largest size here. The number in each name tracks the
     * pixel count in millions; for example, the 20M size is 5120 × 3840 = 19,660,800.
     */
    public static final Size CAMERA_RESOLUTION_108M = new Size(12000, 9000);

    /**
     * 3to2-40M resolution.
     */
    public static final Size CAMERA_RESOLUTION_3TO2_40M = new Size(7680, 5184);

    /**
     * 48M resolution.
     */
    public static final Size CAMERA_RESOLUTION_48M = new Size(8000, 6000);

    /**
     * Keyed by short codes such as "ANA" and filled by the static block below. final fixes only
     * the reference, so put and remove still change the contents, which is what the
     * MS_MUTABLE_COLLECTION suppression on the class refers to. With HashMap's load factor of
     * 0.75, a capacity of 8 holds 6 entries before growing, so the eight puts below trigger one
     * resize.
     */
    public static final Map<String, Integer> FOOTBAR_MOVEUP_WHEN_BOX_OPEN = new HashMap<>(8);
    /**
     * Only "ANA" and "EBG" are filled, both with 15. get on any other code returns null, and
     * unboxing that null straight into an int throws NullPointerException, so readers need
     * getOrDefault or a null check.
     */
    public static final Map<String, Integer> FOOTBAR_MOVEUP_WHEN_BOX_CLOSE = new HashMap<>(8);
    /**
     * Holds "TAS" → 1 and "ALN" → 5. "ALN" is absent from the two footbar maps while "TAS" appears
     * in the open map, so each of the three tables has its own key set.
     */
    public static final Map<String, Integer> ARROW_MOVE_DWON_DISTANCE = new HashMap<>(8);

    // Fill the per-device offset tables.
    static {
        // These puts run in static-initializer order, just after the maps are created, so any code
        // that triggers class initialization finds the maps filled. Putting a key that is already
        // present replaces its value instead of adding a second entry.
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("ANA", 7);
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("TAS", 8);
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("WLZ", 4);
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("JLN", 6);
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("CTR", 3);
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("STG", 6);
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("MAO", 4);
        // "EBG" has the largest open offset, 15, and FOOTBAR_MOVEUP_WHEN_BOX_CLOSE gives it the
        // same 15, so for this code the open and closed values match.
        FOOTBAR_MOVEUP_WHEN_BOX_OPEN.put("EBG", 15);

        // For "ANA", the closed value 15 is more than twice the open value of 7 set above.
        FOOTBAR_MOVEUP_WHEN_BOX_CLOSE.put("ANA", 15);
        FOOTBAR_MOVEUP_WHEN_BOX_CLOSE.put("EBG", 15);

        ARROW_MOVE_DWON_DISTANCE.put("TAS", 1);
        ARROW_MOVE_DWON_DISTANCE.put("ALN", 5);
    }

    /**
     * Same text as OFF, ASSISTANT_LINE_CLOSE and VALUE_SOFT_FLASH_OFF. Java interns equal string
     * literals, so these fields all refer to one String object, but text built at run time is a
     * separate object, so comparisons need equals rather than ==.
     */
    public static final String VALUE_OFF = "off";

    /**
     * Same text as ON and PHOTO_MIRROR_DEFAULT_VALUE, and one entry of both FLASH_VALUES_DEFAULT
     * and AUTO_WATER_MARK_VALUES_DEFAULT.
     */
    public static final String VALUE_ON = "on";

    /**
     * Lower case, unlike VALUE_AUTO_UPPER ("AUTO"). String.equals is case-sensitive, so the two
     * never match with equals; only equalsIgnoreCase treats them as equal.
     */
    public static final String VALUE_AUTO = "auto";

    /**
     * Same text as TOAST_KEY_DEFAULT; being equal strings, the two cannot be told apart once
     * stored.
     */
    public static final String VALUE_DEFAULT = "default";

    /**
     * true value
     */
    public static final String VALUE_TRUE = "true";

    /**
     * false value
     */
    public static final String VALUE_FALSE = "false";

    /**
     * VALUE_DONE
     */
    public static final String VALUE_DONE = "done";

    /**
     * VALUE_HALF_ON
     */
    public static final String VALUE_HALF_ON = "half_on";

    /**
     * VALUE_30
     */
    public static final String VALUE_30 = "30";

    /**
     * VALUE_3
     */
    public static final String VALUE_3 = "3";

    /**
     * VALUE_24
     */
    public static final String VALUE_24 = "24";

    public static final String MUTE_EXTENSION_NAME = "mute_extension";

    public static final String ZOOM_EXTENSION_NAME = "zoom_extension";

    /**
     * Starts with an underscore, like WB_CONFIG_NAME, EV_CONFIG_NAME, ISO_CONFIG_NAME and the
     * other *_CONFIG_NAME values. Joined after a name it yields keys such as "back" + "_af" =
     * "back_af".
     */
    public static final String AF_CONFIG_NAME = "_af";

    /**
     * Zero means no flag. The other three values, 1, 2 and 4, are single bits, so they combine
     * with | and are tested with &. For example, IPP | HDR = 3, 3 & HDR = 2 (set), and 3 & FST = 0
     * (not set).
     */
    public static final int IMAGE_TYPE_FLAG_OF_NULL = 0;

    public static final int IMAGE_TYPE_FLAG_OF_IPP = 1;

    public static final int IMAGE_TYPE_FLAG_OF_HDR = 2;

    public static final int IMAGE_TYPE_FLAG_OF_FST = 4;

    /**
     * Arrays.asList returns a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException. MODE_NAME_STORY_MODE is declared far below, yet the list
     * holds its text because javac inlines a static final String initialized from a literal. If
     * that field were given a non-constant initializer, this qualified forward reference would
     * read null.
     */
    public static final List<String> SHOW_VIEWS_AFTER_POST_PROCESS_MODES = Arrays.asList(
            ConstantValue.MODE_NAME_STORY_MODE);

    public static final String CONFIG_SMART_ZOOM = "AIsmart_transmirror";

    /**
     * The value 9 differs from FAIR_LIGHT_MODE (6), VIDEO_BOKEH_SPOT_SHAPE_MODE (7) and
     * FAIR_LIGHT_V2_OR_FOTO_MODE (12), so these mode numbers are distinguishable by value.
     */
    public static final int BEAUTY_FAIR_LIGHT_MODE = 9;

    public static final String CONFIG_FAIR_LIGHT_BOKEH_SHAPE_SUB_FOLD = "fair_light_bokeh_shape_sub_fold";

    public static final String CONFIG_FAIR_LIGHT_BOKEH_SHAPE = "fair_light_bokeh_shape";

    public static final String CONFIG_FAIR_LIGHT = "fair_light_value";

    public static final String CONFIG_AUTO_WATER_MARK = "auto_watermark";

    /**
     * Each "wm" key has an older form without the prefix: "wm0" pairs with BRAND_WATER_MARK_OLD
     * "0", and "wm1" with CUSTOM_WATER_MARK_OLD "1". "wm0".substring(2) yields the older text.
     */
    public static final String BRAND_WATER_MARK = "wm0";

    public static final String BRAND_WATER_MARK_OLD = "0";

    public static final String CUSTOM_WATER_MARK = "wm1";

    public static final String CUSTOM_WATER_MARK_OLD = "1";

    /** smile capture extension. */
    public static final String SMILE_CAPTURE_EXTENSION_NAME = "smile_capture_extension";

    public static final String CONFIG_SUPER_NIGHT_ISO = "super_night_iso";

    public static final String CONFIG_SUPER_NIGHT_SHUTTER = "super_night_shutter";

    public static final String CONFIG_HIGH_ISO = "super_high_iso";

    public static final String CONFIG_INTELLIGENCE_SCENE = "intelligence_scene";

    /**
     * The digits in wm4 to wm6 do not always equal the BUTTON_* ints below. CUSTOM_WATER_TIME_MARK
     * is "wm5" and BUTTON_CUSTOM_WATER_TIME_MARK is 5, but CUSTOM_WATER_TIME_PARAMETER_MARK is
     * "wm6" while its button value is 7.
     */
    public static final String CUSTOM_WATER_PARAMETER_MARK = "wm4";

    public static final String CUSTOM_WATER_TIME_MARK = "wm5";

    public static final String CUSTOM_WATER_TIME_PARAMETER_MARK = "wm6";

    /**
     * The button values are 1, 0, 3, 5 and 7, each different, so one switch can branch on all five
     * without shared cases.
     */
    public static final int BUTTON_XMAGE_MARK = 1;

    public static final int BUTTON_BRAND_WATER_MARK = 0;

    public static final int BUTTON_PARAMETER_MARK = 3;

    public static final int BUTTON_CUSTOM_WATER_TIME_MARK = 5;

    public static final int BUTTON_CUSTOM_WATER_TIME_PARAMETER_MARK = 7;

    /**
     * Activity request code for crop photo back.
     */
    public static final int ACTIVITY_REQUEST_CROP = 1000;

    /**
     * Activity request code for invoke a new API1 camera.
     */
    public static final int ACTIVITY_REQUEST_INVOKE_API1_CAMERA = 1001;

    /**
     * Activity request code for pick music.
     */
    public static final int ACTIVITY_REQUEST_SELECT_MUSIC = 1004;

    /**
     * unite disabled menu icon and text icon alpha value
     */

    public static final float MENU_ITEM_DISABLED_ALPHA = 0.3f;

    /**
     * View alpha runs from 0, fully transparent, to 1, fully opaque. 0.5 sits between
     * MENU_ITEM_DISABLED_ALPHA (0.3) and MENU_ITEM_ENABLED_ALPHA (1.0).
     */
    public static final float MENU_ITEM_VALUE_ALPHA = 0.5f;
    /**
     * unite enabled menu icon and text icon alpha value
     */
    public static final float MENU_ITEM_ENABLED_ALPHA = 1.0f;

    /**
     * Same number as MENU_ITEM_VALUE_ALPHA, but a separate field, so changing one leaves the other
     * alone.
     */
    public static final float RATIO_HALF = 0.5f;

    /**
     * javac folds 16.0f / 9.0f into the float 1.7777778. This ratio is the long side over the
     * short side: a 1920x1080 frame gives 1920 / 1080 = 1.7777778, which matches it.
     */
    public static final float RATIO_16_TO_9 = 16.0f / 9.0f;

    /**
     * Folds to 1.3333334f. Every CAMERA_RESOLUTION size except the 3TO2 one has exactly this
     * shape; for example, 8000 / 6000 = 1.3333.
     */
    public static final float RATIO_4_TO_3 = 4.0f / 3.0f;

    /**
     * Exactly 1.5 in float. The 3TO2 40M size, 7680 / 5184 ≈ 1.4815, is near it but not equal.
     */
    public static final float RATIO_3_TO_2 = 3.0f / 2.0f;

    /**
     * scale ratio to 1:1
     **/
    public static final float RATIO_1_TO_1 = 1.0f;

    /**
     * 19 / 9 folds to 2.1111112f, which lies between RATIO_18_TO_9 (2.0) and RATIO_21_TO_9
     * (2.3333333).
     */
    public static final float RATIO_19_TO_9 = 19.0f / 9.0f;

    /**
     * Exactly 2.0. RATIO_18TO9_TOLERANCE (0.09) around it spans 1.91 to 2.09. That range takes in
     * RATIO_17_2_TO_9 (1.9111), RATIO_18_2_TO_9 (2.0222), RATIO_18_3_TO_9 (2.0333) and
     * RATIO_18_7_TO_9 (2.0778).
     */
    public static final float RATIO_18_TO_9 = 18.0f / 9.0f;

    /**
     * 3 / 5 = 0.6, a fraction under one, unlike the aspect ratios above it.
     */
    public static final float RATIO_RLI_FOOTBAR_CUT_RATIO = 3.0f / 5.0f;

    /**
     * AUTO_FOCUS_AREA_RATIO
     */
    public static final float RATIO_AUTO_FOCUS_AREA = 4.0f / 3.0f;

    /**
     * AUTO_FOCUS_DISTANCE_RATIO
     */
    public static final float RATIO_AUTO_FOCUS_DISTANCE = 1.0f / 15.0f;

    /**
     * 0.5625, the reciprocal of RATIO_16_TO_9: short side over long side, so 1080 / 1920 gives
     * this value.
     */
    public static final float RATIO_9_TO_16 = 9.0f / 16.0f;

    /**
     * 0.6666667f, the reciprocal of RATIO_3_TO_2, for the same shape measured short side over long
     * side.
     */
    public static final float RATIO_2TO3 = 2.0f / 3.0f;

    public static final float RATIO_QUATER = 0.25f;

    /**
     * Exactly 1.6; a 1920x1200 frame gives 1920 / 1200 = 1.6.
     */
    public static final float RATIO_16_TO_10 = 16.0f / 10.0f;

    public static final float RATIO_8_TO_7 = 1.1267606f;

    /**
     * 176 / 144 = 1.2222222, the shape of a 176x144 frame.
     */
    public static final float RATIO_176_TO_144 = 176.0f / 144.0f;

    /**
     * float epsilon value
     */
    public static final double FLOAT_EPSILON = 1e-5;

    /**
     * default map size
     */
    public static final int DEFAULT_MAP_CAPACITY = 30;

    /**
     * DEFAULT_SET_CAPACITY
     */
    public static final int DEFAULT_SET_CAPACITY = 16;

    /**
     * DEFAULT_LIST_CAPACITY
     */
    public static final int DEFAULT_LIST_CAPACITY = 10;

    /**
     * Matches the capacity that new StringBuilder() uses by default. DEFAULT_SET_CAPACITY (16) and
     * DEFAULT_LIST_CAPACITY (10) likewise match HashSet and ArrayList defaults, while
     * DEFAULT_MAP_CAPACITY 30 rounds up to a HashMap table of 32 that holds 24 entries before
     * growing.
     */
    public static final int DEFAULT_STRING_BUILDER_CAPACITY = 16;

    /**
     * List size
     */
    public static final int LIST_SIZE = 0;

    /**
     * all menu configuration
     */
    public static final String ALL_MENU_CONFIGURATION = "all_menu_configuration";

    /**
     * restore menu configuration
     */
    public static final String RESTORE_MENU_CONFIGURATION = "restore_menu_configuration";

    /**
     * smart assistant manual exit count theme : one times
     */
    public static final String SMART_ASSISTANT_MANUAL_EXIT_COUNT_ONE = "1";

    /**
     * smart assistant manual exit count theme : two times
     */
    public static final String SMART_ASSISTANT_MANUAL_EXIT_COUNT_TWO = "2";

    /**
     * config 40M 3To2
     */
    public static final String CONFIG_40M_3TO2_NAME = "config_40m_3to2";

    /**
     * Same value as TIP_TOAST_CAR_DURATION, OVERHOT_TIME_MS and the false branch of
     * TIME_OF_SHOW_TO_DISMISS. These are separate fields, so each can change on its own.
     */
    public static final int DELAY_TIME = 5000;

    public static final int DELAY_IMMERSION_TIME = 20;

    /**
     * CONNECT_TIME_OUT, WRITE_TIME_OUT and READ_TIME_OUT all hold 5, but as three fields each can
     * be tuned separately.
     */
    public static final int CONNECT_TIME_OUT = 5;

    public static final int WRITE_TIME_OUT = 5;

    public static final int READ_TIME_OUT = 5;

    /**
     * Float twin of CIRCLE_DEGREE_ALL_INT. Float keeps fractions in angle math: 90 / 360f = 0.25,
     * whereas 90 / 360 in int arithmetic is 0.
     */
    public static final float CIRCLE_DEGREE_ALL = 360.0f;

    /**
     * The FRONT_CAMERA_* sizes are in dp. Pixels equal dp × (dpi / 160), so at 480 dpi (density
     * 3.0) the 13.00 dp radius is 39 px and the 17.00 dp left padding is 51 px.
     */
    public static final float FRONT_CAMERA_TOP_PADDING_DP = 7.66f;

    public static final float FRONT_CAMERA_LEFT_PADDING_DP = 17.00f;

    public static final float FRONT_CAMERA_RADIUS_DP = 13.00f;

    public static final float FRONT_CAMERA_NOTCH_AERA_HEIGHT = 36.33f;

    /**
     * Same text as VALUE_ON; interned literals make ON and VALUE_ON the same String object.
     */
    public static final String ON = "on";

    public static final String OFF = "off";

    /**
     * default runmode
     */
    public static final String DEFAULT_RUNMODE = "normal";

    /**
     * Negative sentinels in the same long range as storage figures, together with UNAVAILABLE
     * (-1), UNKNOWN_SIZE (-3) and UNWRITEABLE (-4). All four are distinct and below zero, so a
     * single value < 0 test separates them from any non-negative number.
     */
    public static final long PREPARING = -2L;

    public static final long UNAVAILABLE = -1L;

    /**
     * FPS_30
     */
    public static final int FPS_30 = 30;

    /**
     * VIDEO_DRAWABLE_INITIAL_SIZE
     */
    public static final float VIDEO_DRAWABLE_INITIAL_SIZE = 48f;

    /**
     * VIDEO_DRAWABLE_ZOOM_SIZE_14
     */
    public static final int VIDEO_DRAWABLE_ZOOM_SIZE_14 = 14;

    /**
     * VIDEO_DRAWABLE_ZOOM_SIZE_28
     */
    public static final int VIDEO_DRAWABLE_ZOOM_SIZE_28 = 28;

    public static final String CONFIG_BACK_SELFIE_TIP_COUNT = "back_selfie_tip_count";

    public static final String CONFIG_SUPER_MACRO_TELE_TIP_COUNT = "super_macro_tele_tip_count";

    /**
     * Cache images format
     */
    public static final String PHOTO_FORMAT_SUFFIXAL = ".jpg";

    /**
     * Includes the leading dot, like PHOTO_FORMAT_SUFFIXAL and PHOTO_TMP_SUFFIXAL, so it is
     * appended straight to a base name: "clip" + ".mp4" gives "clip.mp4".
     */
    public static final String FILE_FORMAT_MP4 = ".mp4";

    /**
     * Temp format
     */
    public static final String PHOTO_TMP_SUFFIXAL = ".tmp";

    /**
     * Values 0 to 3 in order, starting with FULL at 0; in the 1G, 2G and 3G names the digit equals
     * the value.
     */
    public static final int COMPILE_PRODUCT_FULL = 0;

    public static final int COMPILE_PRODUCT_1G = 1;

    public static final int COMPILE_PRODUCT_2G = 2;

    public static final int COMPILE_PRODUCT_3G = 3;

    /**
     * Text form of the MediaStore external video collection. Uri.parse turns it into the
     * collection Uri, and ContentUris.withAppendedId with an id such as 42 gives
     * ".../video/media/42" for a single item.
     */
    public static final String VIDEO_BASE_URI = "content://media/external/video/media";

    /**
     * Pairs with UN_INIT_VALUE (-1): 0 here is a real starting value, while -1 marks something not
     * yet set.
     */
    public static final int INIT_VALUE = 0;

    public static final long VIDEO_DYNAMIC_EFFECT_TIME = 250L;

    /**
     * Codes 10 to 19 keyed by screen ratio. They do not rise with the ratio: 18_TO_9 is 10,
     * 720P_18_TO_9 is 11, 18_3_TO_9 is 12, and 21_TO_9 falls back to 13 and 14.
     */
    public static final int VIDEO_QUALITY_ARRAYS_720P_21_TO_9 = 13;

    public static final int VIDEO_QUALITY_ARRAYS_1080P_21_TO_9 = 14;

    public static final int VIDEO_QUALITY_ARRAYS_18_TO_9 = 10;

    public static final int VIDEO_QUALITY_ARRAYS_720P_18_TO_9 = 11;

    public static final int VIDEO_QUALITY_ARRAYS_18_3_TO_9 = 12;

    public static final int VIDEO_QUALITY_ARRAYS_19_5_TO_9 = 15;

    public static final int VIDEO_QUALITY_ARRAYS_19_8_TO_9 = 16;

    /**
     * 19_8_TO_9, 19_2_TO_9 and 20_TO_9 all hold 16, so code that holds only the number cannot tell
     * which of the three ratios it came from.
     */
    public static final int VIDEO_QUALITY_ARRAYS_19_2_TO_9 = 16;

    public static final int VIDEO_QUALITY_ARRAYS_20_TO_9 = 16;

    /**
     * 19_3_TO_9 is 18 while 19_6_TO_9 is 17, so these codes do not grow with the ratio.
     */
    public static final int VIDEO_QUALITY_ARRAYS_19_3_TO_9 = 18;

    public static final int VIDEO_QUALITY_ARRAYS_19_6_TO_9 = 17;

    public static final int VIDEO_QUALITY_ARRAYS_20_TO_9_720 = 19;

    public static final int RESOLUTION_4K_4 = 4;

    /**
     * fps with 60
     */
    public static final int FPS_60 = 60;

    /**
     * An int, unlike the VIDEO_SIZE_* strings below. It matches the height part of "1920x1080"
     * once that text is split on "x" and parsed.
     */
    public static final int VIDEO_SIZE_1080P = 1080;

    /**
     * Video sizes are "width"x"height" strings with an optional frame-rate suffix after an
     * underscore. VIDEO_SIZE_4K + VIDEO_SIZE_60FPS_SUFFIX gives "3840x2160_60", which equals
     * VIDEO_SIZE_4K_60. Splitting the plain size on "x" and parsing each side gives 3840 and 2160.
     */
    public static final String VIDEO_SIZE_4K = "3840x2160";

    public static final String VIDEO_SIZE_4K_60 = "3840x2160_60";
    /**
     * VIDEO_SIZE_RATIO_2880_1440
     */
    public static final String VIDEO_SIZE_RATIO_2880_1440 = "2880x1440";
    /**
     * VIDEO_SIZE_RATIO_2512_1080
     */
    public static final String VIDEO_SIZE_RATIO_2512_1080 = "2512x1080";
    /**
     * VIDEO_SIZE_RATIO_2240_1080
     */
    public static final String VIDEO_SIZE_RATIO_2240_1080 = "2240x1080";
    /**
     * VIDEO_SIZE_RATIO_2560_1080
     */
    public static final String VIDEO_SIZE_RATIO_2560_1080 = "2560x1080";
    /**
     * VIDEO_SIZE_RATIO_2160_1064
     **/
    public static final String VIDEO_SIZE_RATIO_2160_1064 = "2160x1064";
    /**
     * VIDEO_SIZE_RATIO_2160_1080
     **/
    public static final String VIDEO_SIZE_RATIO_2160_1080 = "2160x1080";

    /**
     * VIDEO_SIZE_RATIO_2504_1080
     **/
    public static final String VIDEO_SIZE_RATIO_2504_1080 = "2504x1080";

    /**
     * VIDEO_SIZE_RATIO_1920_1080
     */
    public static final String VIDEO_SIZE_RATIO_1920_1080 = "1920x1080";
    /**
     * VIDEO_SIZE_RATIO_1712_720
     */
    public static final String VIDEO_SIZE_RATIO_1712_720 = "1712x720";

    /**
     * VIDEO_SIZE_RATIO_1680_720
     */
    public static final String VIDEO_SIZE_RATIO_1680_720 = "1680x720";

    /**
     * VIDEO_SIZE_RATIO_1440_720
     */
    public static final String VIDEO_SIZE_RATIO_1440_720 = "1440x720";
    /**
     * VIDEO_SIZE_RATIO_1280_720
     */
    public static final String VIDEO_SIZE_RATIO_1280_720 = "1280x720";

    /**
     * VIDEO_SIZE_RATIO_1920_880
     */
    public static final String VIDEO_SIZE_RATIO_1920_880 = "1920x880";
    /**
     * VIDEO_SIZE_RATIO_1920_920
     */
    public static final String VIDEO_SIZE_RATIO_1920_920 = "1920x920";

    /**
     * VIDEO_SIZE_RATIO_1920_824
     */
    public static final String VIDEO_SIZE_RATIO_1920_824 = "1920x824";

    /**
     * 1920 / 864 = 2.2222, exactly 20 / 9. The neighbouring sizes give 1920 / 880 = 2.1818, 1920 /
     * 920 = 2.0870 and 1920 / 824 = 2.3301.
     */
    public static final String VIDEO_SIZE_RATIO_1920_864 = "1920x864";

    /**
     * VIDEO_SIZE_30_FPS_SUFFIX
     */
    public static final String VIDEO_SIZE_30_FPS_SUFFIX = "_30";

    /**
     * VIDEO_SIZE_60FPS_SUFFIX
     */
    public static final String VIDEO_SIZE_60FPS_SUFFIX = "_60";

    public static final String ULTRA_PHOTO_EXTENSION_NAME = "ultra_photo_extension";

    /**
     * ai ultra photo
     */
    public static final String AI_ULTRA_PHOTO_EXTENSION_NAME = "ai_ultra_photo_extension";

    /**
     * CAMERA_COLD_START_TYPE
     */
    public static final String CAMERA_COLD_START_TYPE = "Cold";

    /**
     * CAMERA_HARD_START_TYPE
     */
    public static final String CAMERA_HARD_START_TYPE = "Hard";

    /**
     * CAMERA_HOT_START_TYPE
     */
    public static final String CAMERA_HOT_START_TYPE = "Hot";

    /**
     * TEMPERATURE_OVER_HOT
     */
    public static final int TEMPERATURE_OVER_HOT = 1;

    /**
     * TEMPERATURE_OVER_COLD
     */
    public static final int TEMPERATURE_OVER_COLD = -1;

    /**
     * TEMPERATURE_NORMAL
     */
    public static final int TEMPERATURE_NORMAL = 0;

    /**
     * SECOND
     */
    public static final String SECOND = "2";

    /**
     * Upper case, like BRAND_NAME_HUAWEI. String.equals is case-sensitive, so "Honor" would not
     * match; equalsIgnoreCase would.
     */
    public static final String BRAND_NAME_HONOR = "HONOR";

    public static final String BRAND_NAME_HUAWEI = "HUAWEI";

    /**
     * image extension name for screenlcd
     */
    public static final String LCD_EXTENSION_NAME = "lcd_extension";

    public static final String VIDEO_RAIDER_LCD_EXTENSION_NAME = "video_raider_lcd_extension";

    /**
     * image extension name for screenlcd
     */
    public static final String RAIDER_LCD_EXTENSION_NAME = "raider_lcd_extension";

    /**
     * video extension name
     */
    public static final String VIDEO_ENCODE_EXTENSION_NAME = "video_encode_extension";

    /**
     * extension name
     */
    public static final String RAWPHOTO_EXTENSION_NAME = "rawphoto_extension";

    public static final String FACE_DETECTION_EXTENSION_NAME = "face_detection_extension";

    public static final String VIDEO_FLASH_EXTENSION_NAME = "video_flash_extension";

    /**
     * mdm viedeo record extension
     */
    public static final String MDM_EXTENSION_NAME = "mdm_extension";

    /**
     * CAMERA_CHARACTERISTICS_SUPPORTED
     */
    public static final int CAMERA_CHARACTERISTICS_SUPPORTED = 1;

    /**
     * SPECIAL_INFO_SR_ON
     */
    public static final String SPECIAL_INFO_SR_ON = "special_info_super_resolution_on";

    /**
     * EYE_DETECTION_SUPPORTED
     */
    public static final byte EYE_DETECTION_SUPPORTED = 1;

    public static final String MONOCHROME_EXTENSION_NAME = "monochrome_extension_name";

    /**
     * Top of a 0–255 scale, the same number as DRAWABLE_DEFAULT_ALPHA. Dividing it by 255 gives
     * 1.0 on a 0–1 scale.
     */
    public static final float LCD_SCREEN_BRIGHT_DEFAULT_VALUE = 255F;

    /**
     * The DEVICE_MODE values are 1, 2, 4, 8, 10, 16, 32, 64, 128 and 256. All except 10 are single
     * bits and combine with |; for example, FACING | DUAL = 5. The value 10 has the same bits as
     * READY_IN_WIDE (8) | BAYER (2).
     */
    public static final int DEVICE_MODE_FACING = 1;

    public static final int DEVICE_MODE_DUAL = 4;

    public static final int DEVICE_MODE_BACK_MTK_VICE = 32;

    public static final int DEVICE_MODE_BACK_IN_WIDE = 64;

    public static final int DEVICE_MODE_BACK_READY_IN_WIDE = 8;

    /**
     * Not a power of two: 10 is 0b1010, the bits of DEVICE_MODE_BACK_READY_IN_WIDE and
     * DEVICE_MODE_BAYER together.
     */
    public static final int DEVICE_MODE_BACK_READY_OUT_WIDE = 10;

    public static final int DEVICE_MODE_TWINS_VIDEO_SHOULD_SWITCH_BUT_KEEP_ID = 16;

    public static final int DEVICE_MODE_BAYER = 2;

    public static final String SLOW_MOTION_NAME = "slow_motion";

    /**
     * The multipliers double from 4 to 128 here, and SLOW_MOTION_TIMES_256 further on continues
     * the run. The SLOW_MOTION_4X to SLOW_MOTION_256X strings hold the same numbers as text, so
     * Integer.parseInt(SLOW_MOTION_8X) equals SLOW_MOTION_TIMES_8.
     */
    public static final int SLOW_MOTION_TIMES_4 = 4;

    public static final int SLOW_MOTION_TIMES_8 = 8;

    public static final int SLOW_MOTION_TIMES_16 = 16;

    public static final int SLOW_MOTION_TIMES_32 = 32;

    public static final int SLOW_MOTION_TIMES_64 = 64;

    public static final int SLOW_MOTION_TIMES_128 = 128;

    /**
     * Same value as FPS_1920. 1920 = 8 × PLATFORM_HIGHEST_VIDEO_240FPS and 2 × FPS_960.
     */
    public static final int SLOW_MOTION_FPS_1920 = 1920;

    /**
     * 300 is 2.5 times FREEDOM_CREATION_SLOW_DEFUALT_VIDEO_DURATION (120), in whatever unit both
     * share.
     */
    public static final int FREEDOM_CREATION_DEFUALT_VIDEO_DURATION = 300;

    public static final int FREEDOM_CREATION_SLOW_DEFUALT_VIDEO_DURATION = 120;

    public static final int DEFAULT_FREEDOM_CREATION_MUSIC_SIZE = 3;

    public static final String FREEDOM_CREATION_MUSIC_NAME = "freedom_creation_music";

    /**
     * The music state is held as text, not an int: "1".equals(x) tests the open state, while the
     * Integer 1 would never equal this String. IS_CLOSE_MUSIC is "0".
     */
    public static final String IS_OPEN_MUSIC = "1";

    public static final String IS_CLOSE_MUSIC = "0";

    public static final String FREEDOM_CREATION_MUSIC_PAUSE_STATE = "freedom_creation_music_pause_state";

    public static final int MODE_SWITCHER_PADDING_FOR_PAD = 2;

    /**
     * freedom_creation_zoom_name
     */
    public static final String FREEDOM_CREATION_ZOOM = "freedom_creation_zoom";


    /**
     * freedom_creation_speed_name
     */
    public static final String FREEDOM_CREATION_SPEED_NAME = "freedom_creation_speed";

    /**
     * freedom_creation_speed_2X
     */
    public static final String FREEDOM_CREATION_SPEED_FAST = "2";

    /**
     * freedom_creation_speed_4X
     */
    public static final String FREEDOM_CREATION_SPEED_SUPER_FAST = "4";

    /**
     * freedom_creation_speed_0_5X
     */
    public static final String FREEDOM_CREATION_SPEED_SLOW = "0.5";

    /**
     * freedom_creation_speed_0_25X
     */
    public static final String FREEDOM_CREATION_SPEED_SUPER_SLOW = "0.25";

    /**
     * freedom_creation_speed_1X
     */
    public static final String FREEDOM_CREATION_SPEED_NORMAL = "1.0";

    public static final String FREEDOM_CREATION_MUSIC_PLAYING = "freedom_creation_music_playing";

    /**
     * low storage thresold
     */
    public static final long LOW_STORAGE_THRESHOLD = 104857600L;

    /**
     * low storage thresold
     */
    public static final long LOW_STORAGE_VIDEO_THRESHOLD = 125829120L;

    /**
     * low storage thresold
     */
    public static final long LOW_STORAGE_THRESHOLD_OVER = 3145728L;

    /**
     * THREAD_PRIOIRTY_MIDDLE
     */
    public static final int THREAD_PRIORITY_MIDDLE = -10;

    /**
     * THREAD_PRIORITY_MAX
     */
    public static final int THREAD_PRIORITY_MAX = -20;

    /**
     * freedom_creation_slow
     */
    public static final String MODE_NAME_FREEDOM_CREATION_SLOW_MODE = "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion";

    /**
     * freedom_creation_timelapse
     */
    public static final String MODE_NAME_FREEDOM_CREATION_TIME_LAPSE = "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse";

    /**
     * MODE_NAME_NORMAL_PHOTO
     */
    public static final String MODE_NAME_NORMAL_PHOTO = "com.huawei.camera2.mode.photo.PhotoMode";

    /**
     * MODE_NAME_NORMAL_VIDEO
     */
    public static final String MODE_NAME_NORMAL_VIDEO = "com.huawei.camera2.mode.video.VideoMode";

    /**
     * asset file path
     */
    public static final String CODEC_FILE_PATH = "/vendor/etc/camera/CodecParams.json";
    /**
     * gps default switch
     */
    public static final String GPS_SWITCH_KEY = "gps_switch";

    /**
     * rcs default video bit rate
     */
    public static final String RCS_VIDEO_BIT_RATE = "rcs_video_bit_rate";

    /**
     * extension name for whiteblance
     */
    public static final String WHITE_BALANCE_EXTENSION_NAME = "white_balance_extension";

    /**
     * Begins with an underscore like the other *_CONFIG_NAME suffixes; "back" + "_wb" yields
     * "back_wb".
     */
    public static final String WB_CONFIG_NAME = "_wb";

    /**
     * exposure time extension name.
     */
    public static final String EXPOSURE_TIME_CONFIG_NAME = "_exposure_time";

    /**
     * exposure value extension name.
     */
    public static final String EV_CONFIG_NAME = "_exposure_value";

    /**
     * metering extension name.
     */
    public static final String METERING_CONFIG_NAME = "_metering";

    /**
     * iso extension name.
     */
    public static final String ISO_CONFIG_NAME = "_iso";

    /**
     * Same underscore-suffix form: appended to a name, it yields a key ending in "_aperture".
     */
    public static final String APERTURE_CONFIG_NAME = "_aperture";

    /**
     * ANIMATION_SPEED
     */
    public static final float ANIMATION_SPEED = 214.28572f;

    public static final String CONFIG_MAGIC_SKY_MENU = "magic_sky_menu";

    public static final String CONFIG_LIGHT_PAINTING_MENU = "light_painting_menu";

    public static final String MUTE_DISABLED_NAME = "disabled_mute";

    public static final String CONFIG_PHOTO_MIRROR = "photo_mirror";

    public static final String CONFIG_PHOTO_MIRROR_FOLD = "fold_front_photo_mirror";

    public static final String CONFIG_DISABLED_MIRROR = "disabled_mirror";

    /**
     * Same text as VALUE_ON, so comparing against either field gives the same result.
     */
    public static final String PHOTO_MIRROR_DEFAULT_VALUE = "on";

    /**
     * AGREE_PLUGIN_MARKET_PRIVACY_STATEMENT_DATE
     */
    public static final String AGREE_PLUGIN_MARKET_PRIVACY_STATEMENT_DATE = "agree_plugin_market_privacy_statement_date";

    /**
     * PLUGIN_MARKET_SHARED_PREFERENCES
     */
    public static final String PLUGIN_MARKET_SHARED_PREFERENCES = "plugin_market_shared_preferences";

    /**
     * PLUGIN_MARKET_PRIVACY_STATEMENT_AGREE_STATUS
     */
    public static final String PLUGIN_MARKET_PRIVACY_STATEMENT_AGREE_STATUS = "plugin_market_privacy_statement_agree_status";

    /**
     * With MODESWITCHER_MAX_SIZE at 15 and MODESWITCHER_SIZE_INTERVAL at 1, stepping up from this
     * 13 gives the sizes 13, 14 and 15.
     */
    public static final int MODESWITCHER_MIX_SIZE = 13;

    public static final int MODESWITCHER_MAX_SIZE = 15;

    public static final int MODESWITCHER_SIZE_INTERVAL = 1;

    /**
     * With zero-based indexing, a list of ZOOM_CHOICES_COUNT = 4 entries spans positions 0 to 3,
     * so indices ONE, TWO and THREE name its last three slots.
     */
    public static final int ZOOM_CHOICES_INDEX_ONE = 1;

    public static final int ZOOM_CHOICES_INDEX_TWO = 2;

    public static final int ZOOM_CHOICES_INDEX_THREE = 3;

    public static final int ZOOM_CHOICES_COUNT = 4;

    public static final String ENTER_POWER_SAVING = "enter_power_saving";

    /**
     * number 0
     */
    public static final int NUMBER_ZERO = 0;

    /**
     * number 56
     */
    public static final int NUMBER_56 = 56;

    /**
     * number 70
     */
    public static final int NUMBER_70 = 70;

    /**
     * number 72
     */
    public static final int NUMBER_72 = 72;

    /**
     * number 83
     */
    public static final int NUMBER_83 = 83;

    /**
     * number 128
     */
    public static final int NUMBER_128 = 128;

    /**
     * number 160
     */
    public static final int NUMBER_160 = 160;

    /**
     * number 1
     */
    public static final int NUMBER_ONE = 1;

    /**
     * number 2
     */
    public static final int NUMBER_TWO = 2;

    /**
     * number 4
     */
    public static final int NUMBER_FOUR = 4;

    /**
     * number 5
     */
    public static final int NUMBER_FIVE = 5;

    /**
     * number 6
     */
    public static final int NUMBER_SIX = 6;

    /**
     * number 10
     */
    public static final int NUMBER_TEN = 10;

    /**
     * number 2
     */
    public static final int NUMBER_DOUBLE = 2;


    /**
     * number 3
     */
    public static final int NUMBER_THREE = 3;

    /**
     * normal size ratio 2
     */
    public static final int NORMAL_SIZE_RATIO_TWO = 2;

    /**
     * A byte array shorter than 8 falls below this minimum length.
     */
    public static final int MIN_JPEG_LENGTH = 8;

    public static final int PAINT_STROKE_WIDTH = 2;

    /**
     * number 90
     */
    public static final int PICTURE_IN_PICTURE_WIDTH = 90;

    public static final String START_FROM = "start_from";

    /**
     * is return gallery
     */
    public static final String SECURE_GALLERY_BACK_TO_CAMERA = "secure_gallery_back_to_camera";

    public static final String START_FROM_WATCH = "start_from_watch";

    /**
     * FRONTSUPERNIGHT MODEL name
     */
    public static final String MODE_NAME_FRONTSUPERNIGHT = "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode";

    /**
     * LIGHT PAINTING MODEL name
     */
    public static final String MODE_NAME_LIGHTPAINTING = "com.huawei.camera2.mode.lightpainting.LightPaintingMode";

    /**
     * SMART LIGHT PAINTING MODEL name
     */
    public static final String MODE_NAME_SMART_LIGHTPAINTING = "com.huawei.camera2.mode.lightpainting.SmartLightPaintingMode";

    /**
     * LIGHT PAINTING CAR MODEL name
     */
    public static final String MODE_NAME_LIGHTPAINTING_CAR = "com.huawei.camera2.mode.lightpainting.LightPaintingCarMode";

    /**
     * LIGHT PAINTING LIGHT MODEL name
     */
    public static final String MODE_NAME_LIGHTPAINTING_LIGHT = "com.huawei.camera2.mode.lightpainting.LightPaintingLightMode";

    /**
     * LIGHT PAINTING LIGHTNING MODEL name
     */
    public static final String MODE_NAME_LIGHTPAINTING_LIGHTNING = "com.huawei.camera2.mode.lightpainting.LightPaintingLightningMode";

    /**
     * LIGHT PAINTING STAR MODEL name
     */
    public static final String MODE_NAME_LIGHTPAINTING_STAR = "com.huawei.camera2.mode.lightpainting.LightPaintingStarMode";

    /**
     * LIGHT PAINTING WATER MODEL name
     */
    public static final String MODE_NAME_LIGHTPAINTING_WATER = "com.huawei.camera2.mode.lightpainting.LightPaintingWaterMode";

    /**
     * Picture-in-picture zoom thresholds: 15 in general, and 1.5, 3.5 and 4.0 for super macro. The
     * tele photo threshold (3.5) is below the tele video threshold (4.0) and equals
     * PIP_FOV_TELE_VALUE.
     */
    public static final float PIP_ZOOM_VALUE_THRESHOLD = 15f;

    public static final float PIP_ZOOM_VALUE_SUPER_MACRO_THRESHOLD = 1.5f;

    public static final float PIP_ZOOM_VALUE_SUPER_MACRO_TELE_VIDEO_THRESHOLD = 4.0f;

    public static final float PIP_ZOOM_VALUE_SUPER_MACRO_TELE_PHOTO_THRESHOLD = 3.5f;

    /**
     * Below MIN_ZOOM_VALUE (0.0), so it cannot be confused with any zoom inside the 0 to 100
     * range.
     */
    public static final float UNDEFINED_TELE_MIN_ZOOM = -1.0f;

    public static final float PIP_FOV_VALUE = 1f;

    public static final float PIP_FOV_TELE_VALUE = 3.5f;

    /**
     * Ten times PIP_FOV_VALUE (1) and below PIP_ZOOM_VALUE_THRESHOLD (15).
     */
    public static final float PIP_FOV_VALUE_CHANGE_THRESHOLD = 10f;

    public static final String KEY_INTELLIGENCE_SCENE_RECOMMENDED = "intelligence_scene_recommended";

    public static final String KEY_SMART_CAPTURE_SCENE_RECOMMENDED = "smart_capture_scene_recommended";

    /**
     * SLIDE_ELAPSED_THRESHOLD
     */
    public static final int SLIDE_ELAPSED_THRESHOLD = 500;

    /**
     * intelligence scene icon
     */
    public static final String VIEW_TAG_INTELLIGENCE_SCENE_ICON = "view_tag_intelligence_scene_icon";

    /**
     * round modes icon
     */
    public static final String VIEW_TAG_ROUND_MODES_ICON = "round_modes_icon";

    public static final String VIEW_TAG_ROUND_MODE_THUMBNAIL = "round_mode_thumbnail";

    public static final String VIEW_TAG_INTELLIGENCE_SCENE_TIPS = "view_tag_intelligence_scene_tips";

    public static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_TIPS = "view_tag_intelligence_smart_assistant_tips";

    /**
     * smart assistant's compositionl tips view tag
     */
    public static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_COMPOSITION_TIP = "view_tag_intelligence_smart_assistant_composition_tip";

    /**
     * smart assistant's indicatorbar's view tag
     */
    public static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_INDICATORBAR = "view_tag_intelligence_smart_assistant_indicatorbar";

    public static final String VIEW_TAG_CIRCLE_PROGRESS_ICON = "circle_progress_icon";

    public static final String VIEW_BEST_MOMENT_ICON = "view_best_moment_icon";

    public static final String VIEW_SUPER_RESOLUTION_ICON = "view_tag_super_resolution_icon";

    /**
     * smart assistant's scrollbar's view tag
     */
    public static final String VIEW_TAG_INTELLIGENCE_SMART_ASSISTANT_SCROLL_BAR = "view_tag_intelligence_smart_assistant_scroll_bar";

    /**
     * key for save and restore reentry pro tip state.
     */
    public static final String VIEW_ANCHOR_PRO_LOCK_TIP = "anchor_pro_lock";

    public static final String VIEW_ANCHOR_SELECT_A_CAMERA = "anchor_select_a_camera";

    public static final String VIEW_ANCHOR_LOOK_CAMERA_TIP = "look_camera";

    /**
     * key for save and restore slow motion detect frame.
     */
    public static final String VIEW_ANCHOR_SLOW_MOTION_DETECT_FRAME = "anchor_slow_motion_detect";

    /**
     * The product is computed in int and only then widened to long. 90 × 1,048,576 = 94,371,840
     * fits, but a factor of 2048 or more in place of 90 would overflow int first; a long literal
     * such as 90L makes the whole product long.
     */
    public static final long LOW_STORAGE_BURST_THRESHOLD = 90 * 1024 * 1024;

    /**
     * Joins PREPARING (-2) and UNAVAILABLE (-1) as a negative sentinel; each of the four has its
     * own value.
     */
    public static final long UNKNOWN_SIZE = -3L;

    public static final long UNWRITEABLE = -4L;

    /**
     * 150 × 1,048,576 = 157,286,400, the same as LOW_STORAGE_TOAST_THRESHOLD, computed in int
     * without overflow.
     */
    public static final long LOW_STORAGE_BURST_20_THRESHOLD = 150 * 1024 * 1024;

    public static final String CONFIG_IMAGE_ADJUST_COMPENSATION = "image_adjust_compensation";

    public static final String CONFIG_IMAGE_ADJUST_SATURATION = "image_adjust_saturation";

    public static final String CONFIG_IMAGE_ADJUST_CONTRAST = "image_adjust_contrast";

    public static final String CONFIG_IMAGE_ADJUST_BRIGHTNESS = "image_adjust_brightness";

    /**
     * The four TIP_TOAST durations are 1500, 3000, 5000 and 6000. COMMON (3000) is twice
     * ONE_POINT_FIVE, and SIX (6000) is twice COMMON.
     */
    public static final int TIP_TOAST_COMMON_DURATION = 3000;

    public static final int TIP_TOAST_CAR_DURATION = 5000;

    public static final int TIP_TOAST_ONE_POINT_FIVE_DURATION = 1500;

    public static final int TIP_TOAST_SIX_DURATION = 6000;

    public static final String CAPTURE_IGNORED_AVAILABLE_SNAPSHOT_NUM_LIMITED = "memory";

    public static final String HDR_TAG = "IS_HDR";

    public static final String SENSOR_HDR = "sensorHDR";

    /**
     * camera_start_from_cold_time
     */
    public static final String PRODUCT_POWER_ON_TIME = "product_power_on_time";

    public static final String PROCESS_PID_KEY = "process_pid_key";

    /**
     * FRONT_CAMERA_TIP_KEY
     */
    public static final String FRONT_CAMERA_TIP_KEY = "front_camera_tip_key";

    /**
     * AI_MOVIE_PORTRAIT_FICITITIOUS_EFFECT
     */
    public static final String AI_MOVIE_PORTRAIT_FICITITIOUS_EFFECT = "Background blur";

    /**
     * AI_MOVIE_NOSTALGIA_EFFECT
     */
    public static final String AI_MOVIE_NOSTALGIA_EFFECT = "Vintage";

    /**
     * AI_MOVIE_HITCHCOCK_EFFECT
     */
    public static final String AI_MOVIE_HITCHCOCK_EFFECT = "Suspense";

    /**
     * AI_MOVIE_NO_EFFECT
     */
    public static final String AI_MOVIE_NO_EFFECT = "None";

    /**
     * AI_MOVIE_FRESH_EFFECT
     */
    public static final String AI_MOVIE_FRESH_EFFECT = "Fresh";

    /**
     * AI_MOVIE_AICOLOR_EFFECT
     */
    public static final String AI_MOVIE_AICOLOR_EFFECT = "AI Color";

    /**
    * VIDEO_HDR_NAME
    */
    public static final String VIDEO_HDR_NAME = "video_hdr";

    /**
     * CUST_FORNT_VIDEO_MODE
     */

    public static final String CUST_FORNT_VIDEO_MODE = "VideoMode";

    /**
     * CUST_FRONT_CAMERA_DEFAULT_MODE
     */
    public static final String CUST_FRONT_CAMERA_DEFAULT_MODE = "PortraitMode";

    /**
     * MODE_NAME_BEAUTY
     */
    public static final String MODE_NAME_BEAUTY = "com.huawei.camera2.mode.beauty.BeautyMode";

    /**
     * MODE_NAME_SMART_BEAUTY
     */
    public static final String MODE_NAME_SMART_BEAUTY = "com.huawei.camera2.mode.beauty.SmartBeautyMode";

    /**
     * MODE_NAME_BEAUTY_VIDEO
     */
    public static final String MODE_NAME_BEAUTY_VIDEO = "com.huawei.camera2.mode.nortarel.NortaRelMode";

    /**
     * MODE_NAME_PORTRAIT_SLOW_SHUTTER
     */
    public static final String MODE_NAME_PORTRAIT_SLOW_SHUTTER = "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode";

    /**
     * MODE_NAME_FRONT_SUB_PORTRAIT_BOKEH
     */
    public static final String MODE_NAME_FRONT_SUB_PORTRAIT_BOKEH = "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode";

    public static final String KEY_AI_SWITCH_FRONT = "key_ai_switch_front";

    /**
     * SCREENREADMODE_VIDEOMODE_ZOOM_DELTA
     */
    public static final float SCREENREADMODE_VIDEOMODE_ZOOM_DELTA = 0.1f;

    /**
     * 2 × 60 × 1000 = 120,000, computed in int and widened to long.
     */
    public static final long GPS_MAX_TRACE_TIME = 2 * 60 * 1000;

    /**
     * RES_CLICK_TO_CAPTURE
     */
    public static final String RES_CLICK_TO_CAPTURE = "click_to_capture";

    public static final String VIEW_TAG_EXPOSURE_TIP = "view_tag_exposure_tip";

    /**
     * The TIPS_* type codes are TOAST 0, TEXT 1, TEXT_VIEW 3, TEXT_VIEW_WITH_PROGRESS_BAR 4,
     * TOAST_WITH_VIEW 5, IMAGE_VIEW 6 and 2_IMAGE_VIEW 7. Each is different, so one switch covers
     * them.
     */
    public static final int TIPS_TEXT = 1;

    /**
     * RESOLUTION_DESCRIPTION_NAME
     */
    public static final String VIEW_TAG_RESOLUTION_DESCRIPTION = "resolution_description";

    public static final String VIEW_TAG_GESTURE_MATERIAL_GUIDE = "view_tag_material_guide";

    public static final int TIPS_TEXT_VIEW_WITH_PROGRESS_BAR = 4;

    public static final int TIPS_IMAGE_VIEW = 6;

    public static final String VIEW_TAG_SHUTTER_BUTTON = "camera_shutter_button";

    /**
     * 1
     */
    public static final int HONOR_THEME_COLOR_FLAG = 1;
    /**
     * 3
     */
    public static final int NOVA_THEME_COLOR_FLAG = 3;

    /**
     * STORY_MODE_NAME
     */
    public static final String STORY_MODE_NAME = "StoryMode";

    /**
     * MODE_NAME_STORY_FRONT_SUPER_SLOW_MOTION
     */
    public static final String MODE_NAME_STORY_FRONT_SUPER_SLOW_MOTION = "com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode";

    public static final String VIEW_TAG_STORY_CLIPS = "story_clips_progress_view";

    public static final String STORY_MODE_SEGMENT_STATUS = "status";

    /**
     * Here 0 enables and 1 disables, the reverse of HUAWEI_MODE_ENABLE (1) and HUAWEI_MODE_DISABLE
     * (0). For these byte fields, a value of 1 means restore is off.
     */
    public static final byte ENABLE_SAVE_RESTORE = 0;

    public static final byte DISABLE_SAVE_RESTORE = 1;

    public static final String PERSIST_KEY_RESTORE_WITHOUT_PAUSE = "restore_without_pause";

    /**
     * last status for camera permission.
     */
    public static final String LAST_STATUS_CAMERA_PERMISSION = "last_status_caera_permission";

    public static final String CMS_CAMERA_ENABLED = "cms_camera_enabled";

    /**
     * CURRENT_SUPER_RESOLUTION
     */
    public static final String CURRENT_SUPER_RESOLUTION = "current_super_resolution";

    public static final String USER_PRO_CAMERA_GUIDANCE = "pro_photo_guidance";

    public static final String FROM_LANDSCAPE_BOX = "landscapeBox";

    public static final String GALLERY_START_BY_HWCAMERA = "local-merge-camera-album";

    public static final String USER_GUIDANCE_DIALOG = "user_guidance_dialog";

    /**
     * HDR_PREVIEW_NUM
     */
    public static final int HDR_PREVIEW_NUM = 4;

    /**
     * full screen thresholds
     */
    public static final float FULL_SCREEN_THRESHOLDS = 0.02f;

    /**
     * STATE_SPLIT
     */
    public static final String STATE_SPLIT = "split";

    /**
     * STATE_NO_SPLIT
     */
    public static final String STATE_NO_SPLIT = "nosplit";

    public static final String USER_VLOG_GUIDANCE = "user_vlog_guidance";

    /**
     * ASPECT_RATIO
     */
    public static final double ASPECT_RATIO_4_3 = 3.0 / 4.0;

    public static final String USER_GUIDANCE = "user_guidance";

    public static final String CONFIG_BACK_PANORAMA_HORIZONTAL = "back_panorama_orientation";

    /**
     * back-hdr-name
     */
    public static final String BACK_HDR_NAME = "back_hdr";

    /**
     * front-hdr-name
     */
    public static final String FRONT_HDR_NAME = "front_hdr";

    public static final String CONFIG_ADJUST_APERTURE = "adjust_aperture";

    /**
     * dual camera zoom setting
     */
    public static final float BACK_TELE_CRITICAL = 10F;

    /**
     * dual camera zoom setting
     */
    public static final float BACK_TELE_TOLERANT_GAP = 0.05F;

    /**
     * SPLIT_NAME_ARGESTURE_MODEL980
     */
    public static final String SPLIT_NAME_ARGESTURE_MODEL980 = "ARGestureModel980";

    /**
     * SPLIT_NAME_ARGESTURE_MODEL970
     */
    public static final String SPLIT_NAME_ARGESTURE_MODEL970 = "ARGestureModel970";

    /**
     * SPLIT_NAME_ARGESTURE_MODEL990
     */
    public static final String SPLIT_NAME_ARGESTURE_MODEL990 = "ARGestureModel990";

    public static final String SPLIT_NAME_DOCUMENT_RECOGNITION = "DocumentRecognitionMode";

    /**
     * SPLIT_NAME_ARGESTURE_MODEL_CPU_ONLY
     */
    public static final String SPLIT_NAME_ARGESTURE_MODEL_CPU_ONLY = "ARGestureModelCpuOnly";

    public static final String STORY_MODE_SEGMENT_PARA = "para";

    /**
     * camera backup and restore
     */
    public static final String LAST_FREEZED_ORIENTATION = "last_freezed_orientation";

    /**
     * camera backup and restore
     */
    public static final String LAST_FREEZED_UITYPE = "last_freezed_uitype";

    /**
     * USER_BEAUTY_TIP_DIALOG_SHOW
     */
    public static final String USER_BEAUTY_TIP_DIALOG_SHOWN = "user_beauty_tip_dialog_shown";

    /**
     * USER_MIRROR_TIP_SHOWN
     */
    public static final String USER_MIRROR_TIP_SHOWN = "user_mirror_shown";

    /**
     * USER_GIF_GUIDANCE
     */
    public static final String USER_GIF_GUIDANCE = "user_gif_guidance";

    /**
     * USER_GPS_GUIDANCE
     */
    public static final String USER_GPS_GUIDANCE = "user_gps_guidance";

    /**
     * VIDEO_BOKEH_SPOT_SHAPE_MODE
     */
    public static final int VIDEO_BOKEH_SPOT_SHAPE_MODE = 7;

    /**
     * CONFIG_VIDEO_BOKEH_SHAPE
     */
    public static final String CONFIG_VIDEO_BOKEH_SHAPE = "video_bokeh_shape";

    /**
     * 1 enables and HUAWEI_MODE_DISABLE (0) disables, the opposite of the ENABLE_SAVE_RESTORE and
     * DISABLE_SAVE_RESTORE bytes.
     */
    public static final int HUAWEI_MODE_ENABLE = 1;

    public static final String CONFIG_OIS_STABILIZATION = "ois_stabilization";

    public static final String CONFIG_VIDEO_STABILIZATION = "video_stabilization";

    public static final String CONFIG_VOICE_CAPTURE = "voice_capture";

    public static final String CONFIG_SMOOTH = "smooth";

    public static final String CONFIG_THINFACE = "thinface";

    public static final String CONFIG_THINBODY = "thinbody";

    public static final String CONFIG_SKINCOLOR = "skincolor";

    public static final String CONFIG_SUPER_MACRO_FOCUS = "super_macor_focus";

    public static final String CONFIG_SUPER_MACRO_PHOTO = "super_macro_photo";

    public static final String CONFIG_SUPER_MACRO_VIDEO = "super_macro_video";

    public static final int HUAWEI_MODE_DISABLE = 0;

    public static final String CONFIG_VOICE_CAPTURE_SHORTCUT = "voice_capture_shortcut";

    public static final String CAR_INTELLIGENT_ACTION = "com.huawei.camera.action.CAR_INTELLIGENT";

    public static final String FILTER_COLOR_MODE = "filter_color_mode";

    public static final String FILTER_AI_COLOR = "filter_ai_color";

    public static final String FILTER_NORMAL_EFFCET = "filter_normal_effcet";

    public static final String FILTER_NULL = "filter_null";

    public static final String SPECIAL_FILE_TYPE_FOR_GALLERY = "special_file_type";

    /**
     * The five gallery actions differ only in their closing words. TOP, BOTTOM, LEFT_LAND and
     * RIGHT_LAND carry PORTRAIT, RE_PORTRAIT, IN_LAND and IN_RE_LAND in the action text.
     */
    public static final String GALLERY_VIEW_PHOTO_ACTION = "com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA";

    public static final String GALLERY_TOP_VIEW_PHOTO_ACTION = "com.huawei.gallery.action.VIEW_PHOTO_PORTRAIT_FROM_HWCAMERA";

    public static final String GALLERY_BOTTOM_VIEW_PHOTO_ACTION = "com.huawei.gallery.action.VIEW_PHOTO_RE_PORTRAIT_FROM_HWCAMERA";

    public static final String GALLERY_LEFT_LAND_VIEW_PHOTO_ACTION = "com.huawei.gallery.action.VIEW_PHOTO_IN_LAND_FROM_HWCAMERA";

    public static final String GALLERY_RIGHT_LAND_VIEW_PHOTO_ACTION = "com.huawei.gallery.action.VIEW_PHOTO_IN_RE_LAND_FROM_HWCAMERA";

    public static final String MIVOVIA_BEAUTY_EXTENSION_NAME = "mivovia_beauty_extension";

    public static final String MIVOVIA_BEAUTY_LEVEL = "mivovia_level";

    public static final String MIVOVIA_SPEED_EXTENSION_NAME = "mivovia_speed_extension";

    public static final String MIVOVIA_SPEED_NAME = "mivovia_speed";

    public static final String MIVOVIA_RESOLUTION_EXTENSION_NAME = "mivovia_resolution_extension";

    /**
     * The V2 names and their fold variants differ only by a suffix:
     * PHOTO_MIVOVIA_RESOLUTION_EXTENSION_NAME_V2 + "_fold" equals the _V2_FOLD field.
     */
    public static final String MIVOVIA_RESOLUTION_EXTENSION_NAME_V2 = "mivovia_resolution_extension_v2";

    public static final String PHOTO_MIVOVIA_RESOLUTION_EXTENSION_NAME_V2 = "photo_mivovia_resolution_extension_v2";

    public static final String PHOTO_MIVOVIA_RESOLUTION_EXTENSION_NAME_V2_FOLD = "photo_mivovia_resolution_extension_v2_fold";

    public static final String VIDEO_MIVOVIA_RESOLUTION_EXTENSION_NAME_V2 = "video_mivovia_resolution_extension_v2";

    public static final String VIDEO_MIVOVIA_RESOLUTION_EXTENSION_NAME_V2_FOLD = "video_mivovia_resolution_extension_v2_fold";

    /**
     * Android system property names that begin with "ro." are read-only once set. The values it
     * selects are listed below: DISABLE 0, TEST 1 and ONLINE 2.
     */
    public static final String MIVOVIA_ONLINE_MATERIAL_CONFIGURATION = "ro.hwcamera.mivovia_online_effect_enable";

    public static final int MIVOVIA_ONLINE_MATERIAL_DISABLE = 0;

    public static final int MIVOVIA_TEST_MATERIAL = 1;

    public static final int MIVOVIA_ONLINE_MATERIAL = 2;

    public static final String VIDEO_EFFECT_EXTENSION_NAME_V2 = "video_effect_extension_v2";

    public static final String VIDEO_COLOR_MODE_EXTENSION_NAME_V2 = "video_colormode_extension_v2";

    /**
     * MODE_NAME_PRO_PHOTO
     */
    public static final String MODE_NAME_PRO_PHOTO_MODE = "com.huawei.camera2.mode.prophoto.ProPhotoMode";

    /**
     * MODE_NAME_PRO_VIDEO
     */
    public static final String MODE_NAME_PRO_VIDEO_MODE = "com.huawei.camera2.mode.provideo.ProVideoMode";

    public static final String BEAUTY_VIDEO_EXTENSION_NAME = "beauty_extension_video";

    public static final String BEAUTY_TWINS_OR_VLOG_VIDEO_EXTENSION_NAME = "beauty_extension_twins_or_vlog_video";

    public static final String VIDEO_EFFECT_EXTENSION_NAME_V2_FOLD = "video_effect_extension_v2_fold";

    public static final String TOAST_AR_POSITION = "ar_position";
    /**
     * 保存AR gif
     */
    public static final String TOAST_AR_GIF_SAVE = "ar_gif_save";

    public static final String CONFIG_SMART_CAPTURE_SCENE = "smart_capture_scene";

    public static final String VIEW_ANCHOR_COLLABORATE = "anchor_collaborate";

    public static final String FULLSCREEN_VIEW_MODE = "ModeView";

    public static final String VIEW_ANCHOR_COLLABORATE_FACE = "anchor_collaborate_face";

    public static final String USER_TWO_PIC_TIP_DIALOG_SHOWN = "user_two_pic_tip_dialog_shown";

    public static final String GALLERY_PACKAGE_NAME = "com.android.gallery3d";

    public static final String SUPER_SLOW_MOTION_TRIGGER = "super_slow_motion_trigger";

    /**
     * SUPER_SLOW_MOTION_TRIGGER_AUTO
     */
    public static final String SUPER_SLOW_MOTION_TRIGGER_AUTO = "trigger_auto";

    public static final String SUPER_SLOW_MOTION_TRIGGER_MANUAL = "trigger_manual";

    public static final String ULTRA_AI_SWITCHER_STATUS = "ultra_ai_switcher_status";

    public static final String VLOG_MUSIC_TAG = "VLOG_MUSIC";

    public static final String VLOG_MUSIC_BOX_TAG = "VLOG_MUSIC_BOX";

    public static final String TAB_INDEX_DEFAULT = "0";

    public static final int ALT_MULTI_WINDOW_LINE_WIDTH = 8;

    public static final String KEY_IS_SECURE_CAMERA_ALBUM = "is-secure-camera-album";

    public static final String KEY_IS_SECURE_CAMERA = "is-secure-camera";

    public static final int TABOO_DOG_FLAG = 1;

    public static final int TABOO_CAT_FLAG = 2;

    /**
     * 2.2 against BITMAP_RATIO's 2.0; a 100-pixel base scales to 220 with this ratio and to 200
     * with the other.
     */
    public static final float XMAGE_BITMAP_RATIO = 2.2f;

    /**
     * renew key: beauty dialog select value
     */
    public static final String USER_BEAUTY_TIP_DIALOG_SELECT_VALUE = "beauty_tip_dialog_select_value";

    /**
     * Above zero but far below MENU_ITEM_DISABLED_ALPHA (0.3), so the button's alpha is not
     * exactly zero.
     */
    public static final float CAVV_SHUTTER_BUTTON_ALPHA = 0.001f;

    public static final String IMAGE_COLUMN_HW_IMAGE_REFOCUS = "hw_image_refocus";

    public static final String CIRCLE_LCD_EXTENSION_NAME = "circle_lcd_extension";

    public static final int SHADOW_1_RADIUS = 2;

    /**
     * An ARGB int: alpha byte 0x99 = 153, about 60% of 255, over black, the same alpha as
     * SHADOW_2_ALPHA. As a hex literal above Integer.MAX_VALUE, it is a negative int, which
     * Android color APIs take as-is.
     */
    public static final int SHADOW_1_COLOR = 0x99000000;


    /**
     * Radius 0, while shadows 1, 2 and 3 use 2. All four SHADOW_n_COLOR values are the same
     * 0x99000000.
     */
    public static final int SHADOW_0_RADIUS = 0;

    public static final int SHADOW_0_COLOR = 0x99000000;

    public static final int SHADOW_3_RADIUS = 2;

    public static final int SHADOW_3_COLOR = 0x99000000;

    public static final int SHADOW_2_RADIUS = 2;

    public static final int SHADOW_2_COLOR = 0x99000000;

    /**
     * 153 is 0x99, the alpha byte inside SHADOW_2_COLOR; Paint.setAlpha takes values from 0 to
     * 255.
     */
    public static final int SHADOW_2_ALPHA = 153;

    /**
     * Alpha byte 0x33 = 51, exactly 20% of 255, over black.
     */
    public static final int SHADOW_2_COLOR_20_PCT = 0x33000000;

    /**
     * Alpha byte 0x14 = 20; 8% of 255 is 20.4, which rounds to this.
     */
    public static final int SHADOW_2_COLOR_8_PCT = 0x14000000;

    public static final int WIDE_VIEW_HEIGHT = 1080;

    /**
     * 1088 is 8 more than WIDE_VIEW_HEIGHT (1080), so the aspect is 1088 / 1080 ≈ 1.0074, almost
     * square.
     */
    public static final int WIDE_VIEW_WIDTH = 1088;

    /**
     * Same text as FORCE_TOUCH_CAMERA_ID, and EXTRA_KEY_MODE equals FORCE_TOUCH_MODE, so either
     * field works as the same extra key.
     */
    public static final String EXTRA_KEY_CAMERA_ID = "cameraId";

    public static final String EXTRA_KEY_MODE = "mode";

    public static final String MODE_BLUR_ANIMATION_BITMAP = "modeBlurAnimation.bitmap";

    /**
     * Two coordinates per point; with QUADRILATERAL_POINT_NUMBER (4), a quadrilateral needs 4 × 2
     * = 8 numbers.
     */
    public static final int POINT_2D = 2;

    public static final int CUVA_HDR_BASE_CODE_BEGIN = 1000;

    public static final int SMART_CAPTURE_TYPE_1 = 1;

    public static final int SMART_CAPTURE_TYPE_2 = 2;

    public static final String VIEW_TAG_MODE_INTRODUCE = "view_tag_mode_introduce";

    /**
     * 1000 × 60 × 15 = 900,000, computed in int and widened; equal to KEEP_ON_OVERHOT_TIME_MS.
     */
    public static final long KEEP_ON_AWHILE_TIME_MS = 1000 * 60 * 15;

    public static final String CONFIG_TIME_LAPSE_DURATION = "time_lapse_duration";

    public static final String SUPER_MACRO_TIPS = "supermacro_entry_tips";

    public static final String HI_VISION_ENTRY_TAG = "HI_VISION_ENTRY";

    /**
     * A general band of 0.01, with wider bands of 0.05 for 4:3 and 3:2 below. A 1.3 preview is
     * 0.0333 from RATIO_4_TO_3, inside 0.05 but outside 0.01.
     */
    public static final float PREVIEW_RATIO_THRESHOLD = 0.01f;

    public static final float PREVIEW_RATIO_4_TO_3_THRESHOLD = 0.05f;

    public static final float PREVIEW_RATIO_3_TO_2_THRESHOLD = 0.05f;

    public static final String COLLABORATE_FACE_RECOMMEND_KEY = "collaborate_face_recommend_key";

    public static final String COLLABORATE_FIRST_RECOMMEND_KEY = "collaborate_first_recommend_key";

    public static final String COLLABORATE_PREVIEW_RATIO = "collaborate_preview_ratio";

    public static final int COLLABORATE_OFFSET = 350;

    public static final String SECURITY_AUTHORIZE_WELOMCE = "security_authorize_welomce";

    public static final String BEST_MOMENT_ENTRY_TIPS = "garberix_entry_tips";

    /**
     * The leading dot makes this a hidden name in ordinary Unix directory listings.
     */
    public static final String BEST_PHOTO_TEMP_DIR_NAME = ".burst";

    /**
     * 水印
     */
    public static final int FLAG_BACK_WATER_MARK = 1;

    /**
     * 水印
     */
    public static final int FLAG_FRONT_WATER_MARK = 2;

    /**
     * 水印
     */
    public static final int FLAG_MULTIPLE_WATER_MARK = 4;

    /**
     * 水印
     */
    public static final int FLAG_PARAMETER_TIME_WATER_MARK = 8;

    public static final String TAG_1TO1_PREVIEW_TRANSLATION_ZOOM_BAR_INIT = "zoom_bar_init";

    public static final String TAG_1TO1_PREVIEW_TRANSLATION_ZOOM_BAR_OPEN = "zoom_bar_open";

    public static final String TAG_1TO1_PREVIEW_TRANSLATION_EFFECT_BAR_SHOW = "effect_bar_show";

    public static final String TAG_1TO1_PREVIEW_TRANSLATION_EFFECT_BAR_HIDE = "effect_bar_hide";

    public static final int CAMERA_MTK_SWITCH_ZOOM_WIDE_HOT = 1;

    /**
     * DisplayMetrics.DENSITY_XXHIGH is 480 and SYSTEM_BIG_DPI (640) equals DENSITY_XXXHIGH.
     * Density is dpi / 160, so 480 gives 3.0.
     */
    public static final int SYSTEM_SMALL_DPI = 480;

    /**
     * The tracking status codes run from -1 to 5, each distinct: NOT_ENABLE -1, NO_TRACKING 0,
     * TRACKING 1, WITH_NONE 2, NO_TRACKING_WITHOUT_PEOPLE 3, TRACKING_WITHOUT_PEOPLE 4 and MULTIS
     * 5.
     */
    public static final int STATUS_NO_TRACKING_WITHOUT_PEOPLE = 3;

    public static final int STATUS_TRACKING_WITHOUT_PEOPLE = 4;

    public static final int STATUS_TRACKING_WITH_NONE = 2;

    public static final int STATUS_TRACKING = 1;

    public static final int STATUS_NO_TRACKING = 0;

    public static final int STATUS_NOT_ENABLE_TRACKING = -1;

    public static final int STATUS_MULTIS_TRACKING = 5;

    /**
     * There are two tripod code sets. The click codes are INVALID 0, TO_ENTER 1 and TO_EXIT 2; the
     * state codes are INVALID 0, ACTIVE 1, ENTER 2 and EXITING 3. CLICK_TO_EXIT and ENTER are both
     * 2, so a number only means something once it is known which set it belongs to.
     */
    public static final int STATUS_TRIPOD_CLICK_INVALID = 0;

    public static final int STATUS_TRIPOD_CLICK_TO_ENTER = 1;

    public static final int STATUS_TRIPOD_CLICK_TO_EXIT = 2;

    public static final int STATUS_TRIPOD_ENTER = 2;

    public static final int STATUS_TRIPOD_EXITING = 3;

    public static final int STATUS_TRIPOD_INVALID = 0;

    public static final int STATUS_TRIPOD_ACTIVE = 1;

    public static final String COLOR_MODE_EXTENSION_NAME_V2 = "colormode_extension_v2";

    public static final String EFFECT_EXTENSION_NAME = "effect_extension";

    public static final String PHOTO_EFFECT_EXTENSION_NAME_V2 = "photo_effect_extension_v2";

    public static final String PHOTO_EFFECT_EXTENSION_NAME_V2_FOLD = "photo_effect_extension_v2_fold";

    public static final String MACRO_EFFECT_EXTENSION_NAME_V2 = "macro_effect_extension_v2";

    public static final String MACRO_EFFECT_EXTENSION_NAME_V2_FOLD = "macro_effect_extension_v2_fold";

    public static final String PHOTO_COLOR_MODE_EXTENSION_NAME_V2 = "photo_colormode_extension_v2";

    public static final String PHOTO_COLOR_MODE_EXTENSION_NAME_V2_FOLD = "photo_colormode_extension_v2_fold";

    public static final String VIDEO_COLOR_MODE_EXTENSION_NAME_V2_FOLD = "video_colormode_extension_v2_fold";

    public static final String KEY_APERUTRE_STATE = "aperture_mode_state";

    public static final String KEY_SHORT_VIDEO_GROUP_TYPE_STATE = "short_video_group_state";

    public static final String KEY_TWINS_VIDEO_STATE = "twins_video_state";

    public static final String KEY_VLOGO_MODE_GROUP_STATE = "vlog_mode_group_state";

    public static final String VIEW_ANCHOR_SUPERMACRO_ENTRY_TIP = "anchor_super_macro_entry_tip";

    /**
     * Another ratio band, 0.04; RATIO_THRESHOLDS_CAR (0.3) is 7.5 times wider.
     */
    public static final double RATIO_THRESHOLDS_TAH = 0.04;

    public static final String IMAGE_VIDEO_CAPTURE_ACTION = "com.huawei.media.action.IMAGE_AND_VIDEO_CAPTURE";

    public static final double RATIO_THRESHOLDS_CAR = 0.3;

    /**
     * These library names have no "lib" prefix or ".so" suffix, the form System.loadLibrary takes:
     * "HW_Pano_f" maps to libHW_Pano_f.so.
     */
    public static final String HW_PANO_F_SO_FROM_LIB_ARM = "HW_Pano_f";

    public static final String FRONT_GESTURE_CAPTURE_EXTENSION_NAME = "front_gesture_capture_extension";

    public static final String CAPTURE_PREVIEW_EXTENSION_NAME = "capture_preview_extension";

    public static final String CUSTOM_VIEW_FUNCTION_VALUE = "cust_view_fun_value";

    public static final String COLLABORATION_CREATE_MODE = "coordination_create_mode";

    public static final String MODE_NAME_AIMAGICSKY_MODE = "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode";

    public static final String MATERIAL_BIGV_AIMAGICSKY_MODE = "bigv";

    public static final String MATERIAL_NIGHTSKY_AIMAGICSKY_MODE = "nightsky";

    public static final String MATERIAL_HADNSRAINBOW_AIMAGICSKY_MODE = "handsrainbow";

    public static final String MATERIAL_BODYSHAEP_AIMAGICSKY_MODE = "bodyshape";

    public static final String AIMAGICSKY_EXTENSION_NAME = "aimagicsky_extension";

    public static final int PLATFORM_HIGHEST_VIDEO_240FPS = 240;

    public static final String MATERIAL_MORE_AIMAGICSKY_MODE = "100_more";

    public static final String MATERIAL_WUYUN_AIMAGICSKY_MODE = "wuyun";

    public static final String MATERIAL_OKGESTURE_AIMAGICSKY_MODE = "okgesture";

    public static final String MATERIAL_SWITCHSKY_AIMAGICSKY_MODE = "switchsky";

    public static final String MATERIAL_PINKCAT_AIMAGICSKY_MODE = "pinkcat";

    public static final String AIMAGICSKYMODE_PLUGIN = "AiMagicSkyMode";

    public static final String ENTER_TYPE_LAUNCHER = "launcher";

    public static final String ENTER_TYPE_LOCKSCREEN = "lockscreen";

    public static final String ENTER_TYPE_MODE_SWITCH = "modeswitch";

    public static final String FORNT_PANORAMA_CAMERA2_SO_FROM_LIB_ARM = "jni_front_panorama_camera2";

    public static final String ARCSOFT_PANORAMA_JNI_FROM_LIB_ARM = "panorama";

    public static final String ARCSOFT_PANORAMA_BASE_FROM_LIB_ARM = "mpbase";

    public static final String ARCSOFT_PANORAMA_ALGO_FROM_LIB_ARM = "arcsoft_panorama";

    public static final String MORPHO_PANORAMA_GP_FROM_LIB_ARM = "morpho_panorama_gp";

    public static final String MORPHO_MEMORY_ALLOCATOR_FROM_LIB_ARM = "morpho_memory_allocator";

    public static final String RECTIFY_TAG = "hw_rectify_offset";

    public static final String BACK_AS_FRONT_EXTENSION_NAME = "back_as_front_extension_name";

    /**
     * The back-as-front states run 0 to 3, with NOT_BACK_AS_FRONT_STATE (0) as the resting value
     * and FROM_FULL 1, FROM_MAIN 2 and RETURN_FULL 3.
     */
    public static final int BACK_AS_FRONT_FROM_FULL = 1;

    public static final int BACK_AS_FRONT_FROM_MAIN = 2;

    public static final int BACK_AS_FRONT_RETURN_FULL = 3;

    public static final int NOT_BACK_AS_FRONT_STATE = 0;

    public static final String BACK_AS_FRONT_TIPS = "back_as_front_tips";

    public static final String TREASURE_BOX_GUIDE_SHOWN_STATUS = "treasure_box_guide_shown_status";

    public static final String TWINS_VIDEO_EXTENSION_NAME = "twins_video_extension";

    public static final String TWINS_VIDEO_RESOLUTION_EXTENSION_NAME = "twins_video_resolution_extension";

    public static final String TWINS_VIDEO_ZOOM_FUNCTION = "twins_video_zoom_function";

    public static final String FROM_TYPE_FLOW = "flow";

    public static final String FROM_ZOOM_EVENT = "zoomEvent";

    public static final String PICTURE_IN_PICTURE_TIP = "pic_in_pic_tip";

    public static final String VIEW_ANCHOR_FRONT_CAMERA_TIP = "anchor_front_camera_tip";

    public static final String PICTURE_IN_PICTURE_FUNCTION_NAME = "pip_function";

    public static final String VIEW_ANCHOR_BACK_SELFIE_TIP = "anchor_back_selfie_tip";

    public static final String VIEW_ANCHOR_BACK_AS_FRONT_TIP = "anchor_back_as_front_tip";

    public static final String VIEW_ANCHOR_GARBERIX_ENTRY_TIP = "anchor_best_moment_entry_tip";

    public static final String VIEW_ANCHOR_SIDE_CAPTURE_BUTTON_TIP = "anchor_side_capture_button_tip";

    public static final String VIEW_ANCHOR_CLICK_TABBAR_GUIDE_BOX_TIP = "anchor_click_tabbar_guide_box_tip";

    public static final String SINGLE_CAPTURE_FLASH_EXTENSION_NAME = "single_capture_flash_extension";

    public static final String SINGLE_CAPTURE_FRONT_SOFT_FLASH_EXTENSION_NAME = "single_capture_front_soft_flash_extension";

    /**
     * DISABLE_FLASH_BATTERY_VALUE
     */
    public static final int DISABLE_FLASH_BATTERY_VALUE = 15;

    public static final String STEREO_EXTENSION_NAME = "stereo_extension";

    public static final String PHYSICAL_APERTURE_LEVEL_TYPE_NAME = "physical";

    public static final String CONFIG_WATERMARK_MIRROR = "watermark_mirror";

    public static final String NONE_FLASH_EXTENSION_NAME = "none_flash_extension";

    public static final String TIME_LAPSE_INTERVAL_NAME = "time_lapse_interval_function";

    public static final String TIME_LAPSE_DURATION_NAME = "time_lapse_duration_function";

    public static final String TIME_LAPSE_MANUAL_PARAMETER_TOGGLE = "time_lapse_manual_parameter_toggle";

    public static final String TIME_LAPSE_PRO_MENU_NAME = "time_lapse_pro_menu";

    public static final String COMPOSITION_RAW_RESOLUTION_NAME = "composition_raw_resolution";

    public static final String KEY_COLLABORATE_STATUS = "key_collaborate_status";

    public static final String IS_SHOW_BEAUTYBARFOR3_DPARA = "is_show_beautybarfor3DPARA";

    public static final String SMART_COMPOSITION_EXTENSION_NAME = "smart_composition_extension";

    public static final String SPLIT_SCREEN_ACTION = "android.intent.action.SPLIT_SCREEN";

    public static final String HEADSET_PLUGIIN_HINT_KEY = "headset_plugin_hint";

    public static final String IS_STARTING_FROM_RAPID = "isStartingFromRapid";

    public static final String SMART_ASSISTANT_EXTENSION_NAME = "smart_assistant_extension";

    public static final String KEY_IS_FTRST_ZOOM = "is-first-zoom";

    public static final String KEY_IS_MODE_RANK_PERSIST = "is_mode_rank_persist";

    public static final String KEY_ENABLE_SLIDE_SWITCH_MODE = "enable_slide_switch_mode";

    public static final String KEY_MODE_SWITCHER_STATUS_WHEN_SAVING_MODE_ORDER = "mode_switcher_status_when_saving_mode_order";

    public static final int SMILE_AUTO_CAPTURE_THRESHOLD = 50;

    public static final String ULTRA_VALUE_KEY = "ultra_value";

    public static final String KEY_AI_SWITCH_BACK = "key_ai_switch_back";

    public static final String KEY_SURFACEVIEW_SIZE = "surfaceview_size";

    public static final String ASSISTANT_LINE_EXTENSION_NAME = "assistant_line_extension";

    /**
     * 5 against TAB_BAR_ITEM_COUNT's 8; as zero-based indices, the two counts cover positions 0–4
     * and 0–7.
     */
    public static final int TAB_BAR_ITEM_COUNT_ORIGIN = 5;

    public static final int TAB_BAR_ITEM_COUNT = 8;

    public static final String DEVICE_TYPE_EXTERNAL = "external";

    /**
     * Shares the value 1 with AF_RECT_CATEGORY_INDEX. The other categories are NONE -1, CENTER 0,
     * TRACKING 2 and TAF 3.
     */
    public static final int AF_RECT_CATEGORY_FACE = 1;

    public static final String KEY_ULTRA_GROUP_TYPE_STATE = "ultra_group_state";

    public static final String KEY_PANORAMA_GROUP_TYPE_STATE = "panorama_group_state";

    public static final String KEY_AR_GROUP_TYPE_STATE = "ar_group_state";

    /**
     * With THUMBNAIL_HEIGHT, this is a square of 540 × 540 = 291,600 pixels.
     */
    public static final int THUMBNAIL_WIDTH = 540;

    public static final int THUMBNAIL_HEIGHT = 540;

    public static final String KEY_PRO_VIDEO_DRAG_DOWN_MODE = "key_pro_video_drag_down_mode";

    public static final String KEY_PRO_PHOTO_DRAG_DOWN_MODE = "key_pro_photo_drag_down_mode";

    public static final String KEY_PRO_WHITEBLACK_DRAG_DOWN_MODE = "key_pro_whiteblack_drag_down_mode";

    public static final String CAMERA_SWITCH_STREAM_PREFIX = "SwitchStreamManager_";

    public static final String VIDEO_FPS_EXTENSION_NAME = "video_fps_extension";

    public static final String AI_TRACKING_MODE = "com.huawei.camera2.mode.smartfollow.SmartFollowMode";

    public static final String AI_TRACKING_MODE_ENTRY_FUNCTION = "button_mode_switch_extension_name";

    public static final String FLASH_ASSIST_FOCUS_EXTENSION_NAME = "flashassistfocus_extension";

    public static final String AR_CAPTURE_FLASH_EXTENSION_NAME = "ar_capture_front_soft_flash_extension";

    public static final String BALI_SUB_SCREEN_USER_SESSION_ID = "bali_sub_screen_security_camera_string";

    /**
     * A float, so dividing by it keeps fractions: 1500 / 1000.0f = 1.5, whereas 1500 /
     * MILLISECONDS_IN_SECOND in int arithmetic is 1.
     */
    public static final float DURATION_SECOND = 1000.0f;

    /**
     * One of three value-kind codes: STRING2INT 1, INT2INT 2 and FLOAT2FLOAT 3.
     */
    public static final int HWSEEKBAR_VALUE_INT2INT = 2;

    public static final String NULL_STRING = "";

    /**
     * The four-letter word "null", also the value of MODE_NAME_NULL. DEVICE_TYPE_NULL.equals(null)
     * is false, so a null reference and this text remain separate cases.
     */
    public static final String DEVICE_TYPE_NULL = "null";

    public static final String MODE_MUSIC_OPEN = "open";

    public static final String MODE_MUSIC_CLOSE = "close";

    public static final String USER_IGNORE_BOX_HINT_TIMES = "user_ignore_box_hint_times";

    /**
     * Same text as INVALID_CAMERA_ID; Integer.parseInt on either gives -1.
     */
    public static final String ONLINE_TEMPLATE_DEFAULT_CAMERA_ID = "-1";

    public static final String STORY_TIMER_EXTENSION_SETTED_FROM_USER = "story_timer_capture_setted_from_user";

    /**
     * Despite the near-identical name, this is the int 30. The String suffix is
     * VIDEO_SIZE_30_FPS_SUFFIX ("_30"); "1920x1080" + 30 gives "1920x108030", with no underscore.
     */
    public static final int VIDEO_SIZE_30FPS_SUFFIX = 30;

    public static final String SLOW_MOTION_4X = "4";

    public static final String SLOW_MOTION_8X = "8";

    public static final String SLOW_MOTION_16X = "16";

    public static final String SLOW_MOTION_32X = "32";

    public static final String SLOW_MOTION_64X = "64";

    public static final String SLOW_MOTION_128X = "128";

    /**
     * Pairs with SLOW_MOTION_TIMES_256; parsing this string gives that int.
     */
    public static final String SLOW_MOTION_256X = "256";

    public static final String VALUE_MANUAL = "manual";

    /**
     * VALUE_ALWAYS_ON and VALUE_SOFT_FLASH_ON both hold "torch", the last entry of
     * FLASH_VALUES_DEFAULT, so a stored "torch" matches both.
     */
    public static final String VALUE_ALWAYS_ON = "torch";

    public static final String VALUE_SOFT_FLASH_ON = "torch";

    public static final String VALUE_SOFT_FLASH_OFF = "off";

    public static final String VALUE_SOFT_FLASH_AUTO = "auto";

    public static final String SPECIAL_INFO_TURN_ON = "special_info_turn_on";

    public static final String SUPER_RESOLUTION_NAME = "super_resolution";

    public static final String SPECIAL_INFO_TURN_OFF = "special_info_turn_off";

    public static final String SPECIAL_INFO_SR_OFF = "special_info_super_resolution_off";

    public static final int NAVIGATION_BAR_STATUS_HIDE = 1;

    public static final int NAVIGATION_BAR_STATUS_SHOW = 0;

    public static final String RESTORE_WHEN_EXIT = "restore_when_exit";

    /**
     * OVERHOT_COUNTDOWN_TIMES (5) × OVERHOT_INTERVAL_MS (1000) also equals 5000.
     */
    public static final int OVERHOT_TIME_MS = 5000;

    public static final int TIPS_TEXT_VIEW = 3;

    public static final String MODE_NAME_SLOW_MOTION = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";

    /**
     * 0.75 is exact in binary floating point, so this float equals ASPECT_RATIO_4_3 (a double)
     * when widened, and 0.75f == 0.75 is true.
     */
    public static final float RATIO_3_TO_4 = 3.0f / 4.0f;

    /**
     * Read once from CustomConfigurationUtil while the class initializes; later configuration
     * changes are not seen. Dividing by 100.0 makes the result a double one hundredth the size, so
     * a configured 5 becomes 0.05 and 25 becomes 0.25. An exception from the getter fails class
     * initialization.
     */
    public static final double RATIO_THRESHOLDS = CustomConfigurationUtil.getCameraResThreshold() / 100.0;

    public static final int FAIR_LIGHT_MODE = 6;

    /**
     * new five mode
     */
    public static final int FAIR_LIGHT_V2_OR_FOTO_MODE = 12;

    /**
     * callback_notify_type
     */
    public static final String RECOMMEND_NOTIFY_TYPE_RECOMMENDED = "Recommended";

    public static final String RECOMMEND_NOTIFY_TYPE_USED = "Used";

    public static final String RECOMMEND_NOTIFY_TYPE_REJECTED = "Reject";

    /**
     * The FPS_* values are 120, 480, 960, 1920, 3840 and 7680; from 480 up, each is double the one
     * before.
     */
    public static final int FPS_120 = 120;

    public static final int FPS_480 = 480;

    public static final int FPS_960 = 960;

    public static final int FPS_1920 = 1920;

    public static final int FPS_3840 = 3840;

    public static final int FPS_7680 = 7680;

    public static final String MODE_NAME_SMART_DOCUMENT_RECOGNITION = "com.huawei.camera2.mode.documentrecognition.SmartDocumentRecognitionMode";

    public static final String MODE_NAME_DOCUMENT_RECOGNITION = "com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode";

    /**
     * flash_mode
     */
    public static final String VALUE_LIGHTNING_MODE = "lightning";

    public static final String KEY_SHORTCUT_INITIALIZED = "shortcut_initialized";

    public static final String TOAST_KEY_FAIR_LIGHT_CLOSER_FURTHER = "fair_light_closer_further_toast";

    /**
     * Copied into an ArrayList, so unlike the Arrays.asList lists this one can grow and shrink. It
     * is a single public static list, so an add or remove changes it for every reader. All ten
     * names come from later fields and hold real text because each is a constant String literal.
     * ArrayList is not synchronized.
     */
    public static final List<String> HIDE_FOOT_BG_MODES_IN_FULL_SCREEN_PREVIEW = new ArrayList<String>(
            Arrays.asList(ConstantValue.MODE_NAME_HDR_PHOTO, ConstantValue.MODE_NAME_TIME_LAPSE_PRO, ConstantValue.MODE_NAME_TIME_LAPSE,
                    ConstantValue.MODE_NAME_DOCUMENT_RECOGNITION, ConstantValue.MODE_NAME_FOOD,
                    ConstantValue.MODE_NAME_OBJECTRECOGNITION, ConstantValue.MODE_NAME_VOICE_PHOTO,
                    ConstantValue.MODE_NAME_PERFORMANCE_PHOTO, ConstantValue.MODE_NAME_ROUND_PHOTO, ConstantValue.MODE_NAME_ROUND_PORTRAIT));

    /**
     * Three states: 1 yes, 0 no and -1 unknown. The LOW_TEMP_* trio uses the same numbers, so
     * values from the two sets compare equal to each other.
     */
    public static final int LOW_BATTERY_TRUE = 1;

    public static final int LOW_BATTERY_FALSE = 0;

    public static final int LOW_BATTERY_UNKNOW = -1;

    public static final int LOW_TEMP_TRUE = 1;

    public static final int LOW_TEMP_FALSE = 0;

    public static final int LOW_TEMP_UNKNOW = -1;

    public static final String LOW_BATTERY_DIALOG_HAS_SHOW = "low_battery_dialog_has_show";

    public static final String TOAST_KEY_PRO_PARAM_LOCKED_OR_UNLOCKED = "pro_param_locked_unlocked";

    public static final int SPLIT_GUAD_SUPPORTS_WIDTH_HEIGHT = 2;

    public static final int SEEKBAR_ANIMATION_START = 0;

    public static final int SEEKBAR_ANIMATION_REPEAT = 1;

    public static final int SEEKBAR_ANIMATION_END = 2;

    /**
     * APERTURE_MODE 2, EXTENDED_APERTURE_MODE 4 and EXTENDED_WESTALGO_APERTURE_MODE 8 are separate
     * bits. Together they make 14, and (x & EXTENDED_APERTURE_MODE) != 0 tests one of them.
     */
    public static final int EXTENDED_APERTURE_MODE = 4;

    public static final int APERTURE_MODE = 2;

    public static final int EXTENDED_WESTALGO_APERTURE_MODE = 8;

    public static final String APERTURE_DEFAULT_ZOOM = "aperture_default_zoom";

    /**
     * Same text as VALUE_OFF. The other assistant-line values name a grid or spiral choice.
     */
    public static final String ASSISTANT_LINE_CLOSE = "off";

    public static final String ASSISTANT_LINE_GRID = "nine_part";

    public static final String ASSISTANT_LINE_GOLDEN = "nine_golden_part";

    public static final String ASSISTANT_LINE_HELIX_RIGHT = "right_circumgyratetion";

    public static final String ASSISTANT_LINE_HELIX_LEFT = "left_circumgyratetion";

    /**
     * Twice CAMERA_SWITCH_REDUCED_MAGNIFICATION (5).
     */
    public static final int MODE_SWITCH_REDUCED_MAGNIFICATION = 10;

    public static final String BLUR_PREVIEW_ATTRIBUTES = "blur_preview_attributes";

    public static final String BLUR_PREVIEW_ATTRIBUTES_3RD = "blur_preview_attributes_3rd";

    public static final String ARGESTURE_PHOTO_EXTENSION_NAME = "argesture_photo_extension";

    public static final String ARGESTURE_VIDEO_EXTENSION_NAME = "argesture_video_extension";

    public static final int OVERHOT_INTERVAL_MS = 1000;

    public static final String KEY_IS_SUPPORT_BOTH_ULTRARES_AND_AIULTRAPHOTO = "isSupportBothUltraResAndAiUltraPhoto";

    public static final float BITMAP_RATIO = 2.0f;

    public static final String TOAST_KEY_FLASH = "flash";

    /**
     * multi_lighting_effect_version_flag
     */
    public static final String EFFECT_LOW_VERSION_FLAG = "effect_low_version_flag";

    public static final String CONFIG_STICKER_VALUE = "sticker_value";

    public static final String CONFIG_STICKER_TIME_VALUE = "sticker_time_value";

    public static final String CONFIG_STICKER_PARAMETER_VALUE = "sticker_parameter_value";

    /**
     * Right-angle steps. ORIENTATION_360 is a full turn, so (270 + ORIENTATION_90) %
     * ORIENTATION_360 wraps to 0. The CIRCLE_DEGREE_INT_* and DISPLAY_ORITATION_* fields hold the
     * same numbers.
     */
    public static final int ORIENTATION_0 = 0;

    public static final int ORIENTATION_90 = 90;

    public static final int ORIENTATION_180 = 180;

    public static final int ORIENTATION_270 = 270;

    public static final int ORIENTATION_360 = 360;

    public static final String TOAST_KEY_PORTRAIT_BOKEH = "portrait_boken_toast";

    public static final String IS_BEAUTY_OPENED_IN_MODE = "is_beauty_opened_in_";

    public static final String TOAST_KEY_PRO_PARAM_UNLOCKABLE = "pro_param_unlockable";

    public static final String TOAST_KEY_RESOLUTION = "resolution_toast";

    /**
     * 150 × 1,048,576 = 157,286,400, the same as LOW_STORAGE_BURST_20_THRESHOLD.
     */
    public static final long LOW_STORAGE_TOAST_THRESHOLD = 150 * 1024 * 1024;

    public static final String TOAST_KEY_DEFAULT = "default";

    /**
     * -1
     */
    public static final int INVALID_RESOURCE_ID = -1;

    public static final String TOAST_KEY_GIF_MODE = "gif_mode_toast";

    /**
     * Same class name as MODE_NAME_NORMAL_PHOTO; comparing a mode name with either field gives the
     * same answer.
     */
    public static final String MODE_NAME_DEFAULT_BACK = "com.huawei.camera2.mode.photo.PhotoMode";

    public static final String TOAST_KEY_ULTRA_SNAPSHOT = "ultra_snapshot";

    public static final String TOAST_KEY_AI_ULTRA = "ai_ultra";

    public static final String HWCAMERA_SECURE_ACTIVITY_NAME = "com.huawei.camera.controller.SecureCameraActivity";

    public static final String HWCAMERA_MAIN_ACTIVITY_NAME = "com.huawei.camera.controller.CameraActivity";

    /**
     * for voice controller
     */
    public static final String VOICE_ASSISTANT_CAPTURE_MODE_PHOTO = "PHOTO";

    /**
     * VOICE_ASSISTANT_CAPTURE_MODE_VIDEO
     */
    public static final String VOICE_ASSISTANT_CAPTURE_MODE_VIDEO = "VIDEO";

    public static final String KEY_START_TAKEN_TIME = "start-taken-time";

    public static final String VALUE_VERSION_NAME_UNKNOW = "unknow";

    /**
     * voice assistant action
     */
    public static final String SMARTASSISTANT_ACTION_IMAGE = "android.media.action.STILL_IMAGE_CAMERA";

    /**
     * voice assistant action
     */
    public static final String SMARTASSISTANT_ACTION_VIDEO = "android.media.action.VIDEO_CAMERA";

    /**
     * Same text as VOICE_ASSISTANT_CAPTURE_MODE_PHOTO. SMARTASSISTANT_EXTRAS_VIDEO and _PORTRAIT
     * likewise match their voice-assistant counterparts.
     */
    public static final String SMARTASSISTANT_EXTRAS_PHOTO = "PHOTO";

    /**
     * SMARTASSISTANT_EXTRAS_BEAUTY
     */
    public static final String SMARTASSISTANT_EXTRAS_BEAUTY = "AIRBRUSHED";

    public static final String SMARTASSISTANT_EXTRAS_VIDEO = "VIDEO";

    public static final String SMARTASSISTANT_EXTRAS_PORTRAIT = "PORTRAIT";

    public static final String MODE_NAME_OBJECTRECOGNITION = "com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_SNAPSHOT = "SNAPSHOT";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_HIGH_RES = "HIGH_RES";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_DOCUMENTS = "DOCUMENTS";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_STICKERS = "STICKERS";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_PORTRAIT = "PORTRAIT";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_APERTURE = "APERTURE";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_PANORAMA = "PANORAMA";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_PRO_PHOTO = "PRO_PHOTO";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_AI_TRACKING = "AI_TRACKING";

    /**
     * PRO_VIDEO
     */
    public static final String VOICE_ASSISTANT_CAPTURE_MODE_PRO_VIDEO = "PRO_VIDEO";

    /**
     * VOICE_ASSISTANT_CAPTURE_MODE_LIGHT_PAINTING
     */
    public static final String VOICE_ASSISTANT_CAPTURE_MODE_LIGHT_PAINTING = "LIGHT_PAINTING";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_STEADY_SHOT = "STEADY_SHOT";

    public static final String VOICE_ASSISTANT_CAMERA_DEVICE_FRONT = "FRONT";

    public static final String VOICE_ASSISTANT_CAMERA_DEVICE_BACK = "BACK";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_SLOW_MOTION = "SLOW_MOTION";

    /**
     * An ARGB int with alpha 0xff, fully opaque black.
     */
    public static final int CAPTURE_ANIMATION_BACKGROUND_COLOR = 0xff000000;

    /**
     * Alpha byte 0x66 = 102, 40% of 255, so this is black at 40% opacity.
     */
    public static final int CAPTURE_ANIMATION_BACKGROUND_COLOR_FRONT = 0x66000000;

    public static final String SIMPLE_MODE_SWITCHER = "simple";

    /**
     * Same text as DEFAULT_RUNMODE ("normal").
     */
    public static final String NORMAL_MODE_SWITCHER = "normal";

    public static final String VALUE_AUTO_UPPER = "AUTO";

    public static final String TOAST_KEY_SMART_FOCUS = "smart_focus_toast";

    public static final String TOAST_KEY_TRIPOD_STABILIZER = "tripod_stabilizer_toast";

    public static final int TIPS_TOAST = 0;

    public static final int TIPS_2_IMAGE_VIEW = 7;

    public static final String MODE_NAME_SUPER_CAMERA_WATER = "com.huawei.camera2.mode.supercamera.SuperCameraWaterMode";

    public static final String MODE_NAME_SUPER_CAMERA_BACKLIGHT = "com.huawei.camera2.mode.supercamera.SuperCameraBacklightMode";

    public static final String MODE_NAME_SUPER_CAMERA_OTHERS = "com.huawei.camera2.mode.supercamera.SuperCameraOtherMode";

    public static final String MODE_NAME_SUPER_CAMERA_NIGHT = "com.huawei.camera2.mode.supercamera.SuperCameraNightMode";

    public static final String TOAST_KEY_DUAL_VIDEO_PIP = "dual_video_pip";

    public static final int TIPS_TOAST_WITH_VIEW = 5;

    /**
     * ASPECT_RATIO_TOLERANCE (0.1) and ASPECT_TOLERANCE (0.001) are a hundredfold apart. 1.34
     * differs from RATIO_4_TO_3 by about 0.0067, which is inside 0.1 but outside 0.001.
     */
    public static final double ASPECT_RATIO_TOLERANCE = 0.1;

    public static final double ASPECT_TOLERANCE = 0.001;

    /**
     * 900,000 = 15 × 60 × 1000, equal to KEEP_ON_AWHILE_TIME_MS.
     */
    public static final long KEEP_ON_OVERHOT_TIME_MS = 900000L;

    public static final int MIN_TOP_MARGIN_WHEN_MAIN_VIEW_ROTATED = 1;

    public static final String STATUS_EXIT = "exit";

    public static final String STATUS_ENTER = "enter";

    public static final String HAND_EXIT = "hand_exit";

    public static final String TIME_OUT_EXIT = "Time_out_exit";

    public static final int CLOSE_CAMERA_REASON_HIGH_TEMP = 1;

    /**
     * 250 × 1,048,576 = 262,144,000, still below Integer.MAX_VALUE, so the int product does not
     * overflow before widening.
     */
    public static final long LOW_STORAGE_BURST_100_THRESHOLD = 250 * 1024 * 1024;

    /**
     * The shutter events are PRESS 0, RELEASE 1 and CANCEL 2. SWITCH_FACING_PRESS is also 2, so
     * these codes only mean something within their own set.
     */
    public static final int SHUTTER_BUTTON_PRESS = 0;

    public static final int SHUTTER_BUTTON_RELEASE = 1;

    public static final int SHUTTER_BUTTON_CANCEL = 2;

    public static final int SWITCH_FACING_PRESS = 2;

    public static final String TOAST_KEY_BOX_GUIDE = "box_guide_toast";

    public static final int AF_RECT_CATEGORY_CENTER = 0;

    public static final int AF_RECT_CATEGORY_INDEX = 1;

    public static final int AF_RECT_CATEGORY_NONE = -1;

    public static final int AF_RECT_CATEGORY_TAF = 3;

    public static final int AF_RECT_CATEGORY_TRACKING = 2;

    public static final int AF_RECT_NUM_INDEX = 0;

    public static final String AI_CAMERA_NAME = "ai_camera";

    /**
     * Float.parseFloat turns this into -1.0, a value no real aperture level takes.
     */
    public static final String APERTURE_LEVEL_DEFAULT_VALUE = "-1.0";

    public static final String APERTURE_LEVEL_PREFIX = "F";

    public static final String APERTURE_LEVEL_TYPE_NAME = "virtual";

    public static final String APK_SUFFIX = "-master.apk";

    public static final String ARTISTIC_EFFECT_NAME = "artistic_effect";

    public static final int ARTIST_DEFAULT_CAPTURE_SIZE = 1024;

    public static final int ARTIST_INPUT_PREVIEW_SURFACE_SIZE = 720;

    public static final float AUTO_SWITCH_TO_WIDE_ANGLE_VALUE = 0.99f;

    public static final int AVAILABLE_SNAPSHOT_NUM_LIMITED = 0;

    /**
     * 7 × DAY_MILLSECONDS (86,400,000) = 604,800,000, small enough for an int though declared
     * long.
     */
    public static final long BALI_SECOND_DISPALY_CAPTURE_TIME_MS = 604800000L;

    public static final String BALI_SUB_SCREEN_START_TIME = "bali_sub_screen_start_time";

    public static final String BEAUTY_3D_PANORAMO_EXTENSION_NAME = "beauty_extension_3d_panoramo";

    public static final String BEAUTY_EFFECT_EXTENSION_NAME_V2 = "beauty_effect_extension_v2";

    public static final String BEAUTY_EFFECT_EXTENSION_NAME_V2_FOLD = "beauty_effect_extension_v2_fold";

    public static final String BEAUTY_ME_REGISTER_STATE = "beauty_me_register_state";

    public static final String BEAUTY_PHOTO_EXTENSION_NAME = "beauty_extension_photo";

    public static final String BEAUTY_RESOLUTION_EXTENSION_NAME = "beauty_resolution_extension";

    public static final String BEAUTY_VIDEO_HDR_NAME = "beauty_video_hdr";

    public static final String BEST_MOMENT_EXTENSION_NAME = "best_moment_extension_name";

    public static final long BEST_MOMENT_SENSOR_FRAME_DURATION = 41666667L;

    public static final long BIG_TEXT_ANIMATION_DURATION = 400L;

    /**
     * Same text as HWCAMERA_PACKAGE_NAME and PACKAGE_NAME.
     */
    public static final String CAMERA_PACKAGE_NAME = "com.huawei.camera";

    public static final int CAMERA_SWITCH_REDUCED_MAGNIFICATION = 5;

    public static final String CAMERA_TO_GALLERY_MODE = "camera_to_gallery_mode";

    public static final String CAMERA_TO_GALLERY_TIME = "camera_to_gallery_time";

    public static final int CAMERA_VIDEO_4K_30_SNAPSHOT_SUPPORTED = 2;

    public static final int CAMERA_VIDEO_60_FPS_CATPURE_FLOW_SUPPORTED = 1;

    public static final int CAMERA_VIDEO_SNAPSHOT_SUPPORTED = 1;

    public static final String CAMERA_WATER_PRIVACY = "camera_water_privacy";

    public static final int CIRCLE_DEGREE_ALL_INT = 360;

    public static final int CIRCLE_DEGREE_INT_180 = 180;

    public static final int CIRCLE_DEGREE_INT_270 = 270;

    public static final int CIRCLE_DEGREE_INT_90 = 90;

    public static final int CIRCLE_FILL_LIGHT_ANIMATE_DURATION = 500;

    public static final int CLOSE_CAMERA_EVENT = 1;

    public static final int CLOSE_CAMERA_TAG_VALUE_LENGTH = 2;

    public static final String COLLABORATE_RECOMMEND_EXTENSION_NAME = "collaborate_recommend_extension";

    public static final String COLOR_MODE_EXTENSION_NAME = "colormode_extension";

    public static final String CONFIGURATION_RESTORE_EXPOSURE = "configuration_restroe_exposure";

    public static final String CONFIG_AISHAPING = "aishaping";

    public static final String CONFIG_AI_SWITCH = "config_ai_switch";

    public static final String CONFIG_PORTRAIT_APERTURE = "portrait_aperture";

    public static final String CONFIG_PORTRAIT_RECOMMEND = "portrait_recommend";

    public static final String CONFIG_TELE_TIP_COUNT_IN_SUPER_MACRO_MODE = "tele_tip_count_in_supermacromode";

    public static final String CONFIG_TIME_LAPSE_INTERVAL = "time_lapse_interval";

    public static final String CONFIG_TIME_LAPSE_MANUAL_PARAMETER = "time_lapse_manual_parameter";

    public static final String CROP_TEMP_FILENAME = "crop-temp";

    public static final long CUSTOM_MAX_MMS_FILE_SIZE = 260000L;

    public static final int CUSTOM_TITLE_MMS_FILE_SIZE = 30000;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final int DAY_MILLSECONDS = 86400000;

    /**
     * Radix for parsing, e.g. Integer.parseInt("42", DECIMAL_BASE) gives 42.
     */
    public static final int DECIMAL_BASE = 10;

    public static final int DELIVER_BRAND_ASCEND = 0;

    public static final int DELIVER_BRAND_HONNER = 1;

    /**
     * Continues the DEVICE_MODE single-bit run after 64: 128 here and 256 for SWITCH_FRONT.
     */
    public static final int DEVICE_MODE_TWINS_VIDEO_SWITCH_FACING = 128;

    public static final int DEVICE_MODE_TWINS_VIDEO_SWITCH_FRONT = 256;

    public static final String DEVICE_TYPE_VOLUMEKEY = "volumekey";

    public static final String DEVICE_TYPE_WATERPROOF = "waterproof";

    public static final String DISABLE_FLASH_EXTENSION_NAME = "disable_flash_extension";

    public static final int DISPLAY_ORITATION_0 = 0;

    public static final int DISPLAY_ORITATION_180 = 180;

    public static final int DISPLAY_ORITATION_270 = 270;

    public static final int DISPLAY_ORITATION_360 = 360;

    public static final int DISPLAY_ORITATION_90 = 90;

    public static final int DP_66 = 66;

    public static final int DP_70 = 70;

    /**
     * Drawable.setAlpha takes 0 to 255, and 255 is fully opaque.
     */
    public static final int DRAWABLE_DEFAULT_ALPHA = 255;

    public static final String DYNAMIC_GROUP_NAME_STORY = "DynamicStoryModeGroup";

    public static final int EFFECT_BAR_MOVE_UP_Y = 50;

    public static final int EFFECT_BAR_PERSISTENT_HEIGHT = 104;

    public static final String EFFECT_EXTENSION_NAME_V2 = "effect_extension_v2";

    public static final int EFFECT_IMAGE_WIDTH_HEIGHT_LAND = 72;

    public static final String EFFECT_USE_COUNT = "effect_use_count";

    public static final String EMUI_BASE_VERSION = "EMUI9.0";

    public static final String EMUI_DISPLAY_NOTCH_STATUS = "display_notch_status";

    public static final int ENTER_POWER_WAIT_DEFAUT_TIME = 30;

    public static final int EXITING_COLLABORATION_MODE = 2;

    public static final int EXIT_COLLABORATION_MODE = 0;

    /**
     * 30 × 86,400,000 = 2,592,000,000, above Integer.MAX_VALUE (2,147,483,647), so the L suffix is
     * required for this literal to compile.
     */
    public static final long FINE_LOCATION_REPEAT_TIME_MS = 2592000000L;

    public static final int FINISH_CAMERA_ON_CALLING_BATTERY_VALUE = 5;

    public static final String FIRST = "1";

    public static final String FONT_DROID_SANS_CHINESELIM = "/system/fonts/slim.ttf";

    public static final String FONT_ROBOTO_LIGHT = "/system/fonts/Roboto-Light.ttf";

    public static final String FONT_ROBOTO_REGULAR = "/system/fonts/Roboto-Regular.ttf";

    /**
     * U+200E, the Unicode LEFT-TO-RIGHT MARK: invisible, it sets the direction of the neutral
     * characters next to it, such as digits and signs in right-to-left text.
     */
    public static final String FORCE_LTR_CHARACTER = "\u200e";

    /**
     * U+200F, the RIGHT-TO-LEFT MARK, the mirror of FORCE_LTR_CHARACTER.
     */
    public static final String FORCE_RTL_CHARACTER = "\u200f";

    public static final String FORCE_TORCH_TAG = "force_touch_tag";

    public static final String FORCE_TOUCH_CAMERA_ID = "cameraId";

    public static final String FORCE_TOUCH_MODE = "mode";

    /**
     * Same value as FPS_30.
     */
    public static final int FPS_DEFAULT = 30;

    public static final String FREEDOM_CREATION_DOWN_LOAD_MUSIC_DATAS = "freedom_download_music_datas";

    public static final String FREEDOM_CREATION_LOCAL_DOWNLOAD_INDEX = "freedom_creation_local_download_index";

    public static final String FULLSCREEN_VIEW_MAIN = "MainView";

    public static final String FULLSCREEN_VIEW_SETTINGS = "SettingsView";

    public static final String FUNCTION_CONFIG_NAME_FOCUS_WITHOUT_TAF = "focus_extension_without_taf";

    public static final int GENERATE_PICTURE_FAILED = 2;

    public static final String HDR_FLASH_EXTENSION_NAME = "hdr_flash_extension";

    public static final int HDR_TYPE_JPEG_HDR = 2;

    public static final int HDR_TYPE_NORMAL_HDR = 1;

    public static final int HDR_TYPE_NOT_HDR = 0;

    public static final int HIGH_PIXELS_THRESHOLD = 7990272;

    public static final String HIGH_QUALITY_MODE_CAPTURE_EXTENSION_NAME = "high_quality_mdoe_capture_extension";

    public static final String HIGH_SPEED_VIDEO_BACK_DEFAULT_RESOLUTION = "high_speed_video_back_default_resolution";

    public static final String HIGH_SPEED_VIDEO_FPS_EXTENSION_NAME = "high_speed_slow_motion_fps";

    public static final String HIGH_SPEED_VIDEO_RESOLUTION_EXTENSION_NAME = "high_speed_video_resolution_extension";

    public static final String HORIZON_LEVEL_EXTENSION_NAME = "horizon_level_extension";

    public static final String HWCAMERA_PACKAGE_NAME = "com.huawei.camera";

    public static final int HWSEEKBAR_VALUE_FLOAT2FLOAT = 3;

    public static final int HWSEEKBAR_VALUE_STRING2INT = 1;

    public static final int HW_BURST_DEFAULT_COUNT = 100;

    public static final int HW_HIGHSPEED_120FPS = 120;

    public static final int HW_HIGHSPEED_60FPS = 60;

    public static final int HW_HIGHSPEED_90FPS = 90;

    public static final int IMMERSION_ARRAY_SIZE = 5;

    /**
     * U+221E, the infinity sign "∞".
     */
    public static final String INFINITY_STR = "\u221e";

    public static final String INTENT_RAPID = "rapid";

    public static final String INTENT_START_FROM = "startFrom";

    public static final String INTERVAL_PREFIX = "x";

    public static final int INVALID_BEST_MOMENT_JPEG_POSITION = -1;

    public static final int INVALID_BURST_PHOTO_SIZE = -1;

    /**
     * A camera id held as text, "-1", unlike the int -1 sentinels beside it.
     */
    public static final String INVALID_CAMERA_ID = "-1";

    public static final int INVALID_SEQUENCE_ID = -1;

    public static final String ISO_EXTENSION_NAME = "iso_extension";

    public static final String IS_FROM_RAPID = "is_from_rapid";

    /**
     * MediaStore's IS_PENDING column is 1 while an item is still being written and 0 once it is
     * visible.
     */
    public static final int IS_PENDING_ONE = 1;

    public static final int IS_PENDING_ZERO = 0;

    public static final int JLID_SCENARIO_MEM_TOGALLERY_ID = 1;

    public static final int JLID_SCENARIO_STATE_CHANGED_MEM = 571;

    public static final int KEYCODE_BLE_DOUBLE_CLICK = 724;

    public static final int KEYCODE_BLE_TRIPLE_CLICK = 725;

    public static final int KEYCODE_CAMERA_AWAKE = 717;

    public static final int KEYCODE_GAMEKEY = 702;

    public static final int KEYCODE_VIDEO_NEXT = 706;

    public static final String KEY_BEAUTY_STATE = "beauty_mode_state";

    public static final String KEY_CAPTURE_SIZE = "capture_size";

    public static final String KEY_IS_FIRST_PIP = "is-first-pip";

    public static final String KEY_IS_FIRST_PIP_TIP_ENTER = "is-first-pip-tip-enter";

    public static final String KEY_IS_FIRST_PIP_TIP_SUCCESS = "is-first-pip-tip-success";

    public static final String KEY_IS_STARTING_FROM_OUTER_TO_INNER = "is_starting_from_outer_to_inner";

    public static final String KEY_IS_STARTING_FROM_RAPID = "is_starting_from_rapid";

    public static final String KEY_MONOCHROME_STATE = "monochrome_state";

    public static final String KEY_MUSIC_VOLUME_NAME = "music_volume_name";

    public static final String KEY_PRO_BLACK_WHITE_STATE = "pro_black_white_state";

    public static final String KEY_PRO_PHOTO_STATE = "pro_photo_state";

    public static final String KEY_PRO_STATE = "pro_mode_state";

    public static final String KEY_PRO_VIDEO_STATE = "pro_video_state";

    public static final String KEY_SLOWMOTION_VIDEO_STATE = "slowmotion_video_state";

    public static final String KEY_SMARTASSISTANT_INITIALIZED = "smartassistant_initialized";

    public static final String KEY_VERSION_NAME = "version_name";

    public static final int LEFT_TO_RIGHT = 3;

    public static final String LIGHT_PAINTING_FLASH_EXTENSION_NAME = "light_painting_flash_extension";

    public static final String LITE_DOCUMENT_MODE_VISIBILITY = "lite_document_mode_visibility";

    public static final String LITE_VOICE_MODE_VISIBILITY = "lite_voice_mode_visibility";

    public static final int LIVE_PHOTO_BEST_MOMENT_SUPPORTED = 1;

    public static final String LOCAL_STORY_TEMPLATES_DIR = "/hw_product/etc/camera/storytemplate";

    public static final String LOCATION_EXTENSION_NAME = "location_extension";

    public static final String LONG_PRESS_EXTENSION_NAME = "long_press_extension";

    /**
     * 50 × 1,048,576 = 52,428,800, half of LOW_STORAGE_THRESHOLD (104,857,600).
     */
    public static final long LOW_STORAGE_SAVE_PICTURE = 52428800L;

    public static final int MARGIN_DP_TO_SIDE_EDGE_IN_LANDSCAPE_PAD = 30;

    public static final int MARGIN_DP_TO_SIDE_EDGE_IN_WAGNER_PAD = 40;

    public static final String MEIWO_SWITCH_KEY = "meiwo_settings_key";

    public static final long MEMORY_RATIO_EXCEEDS = 60L;

    /**
     * 0.6 is MEMORY_RATIO_EXCEEDS (60) divided by 100, the same figure as a fraction.
     */
    public static final double MEMORY_RATIO_TOLERANCE = 0.6;

    /**
     * An int, so dividing by it truncates; DURATION_SECOND is the float form.
     */
    public static final int MILLISECONDS_IN_SECOND = 1000;

    public static final String MODE_NAME_AI_ULTRA_PHOTO = "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode";

    public static final String MODE_NAME_APERTURE_WHITEBLACK = "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode";

    public static final String MODE_NAME_BACKGROUND_PHOTO_MODE = "com.huawei.camera2.mode.backgroundphoto.BackgroundPhotoMode";

    public static final String MODE_NAME_BACKGROUND_VIDEO_MODE = "com.huawei.camera2.mode.backgroundvideo.BackgroundVideoMode";

    public static final String MODE_NAME_BACK_PANORAMA = "com.huawei.camera2.mode.panorama.back.BackPanoramaMode";

    /**
     * Not a class path like the other MODE_NAME values; MODE_NAME_BACK_PANORAMA_MORPHO is also a
     * bare name.
     */
    public static final String MODE_NAME_BACK_PANORAMA_ARCSOFT = "ArcsoftPanoramaSoLib";

    public static final String MODE_NAME_BACK_PANORAMA_MORPHO = "MorphoPanoramaSoLib";

    public static final String MODE_NAME_BEAUTY_WHITEBLACK = "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode";

    public static final String MODE_NAME_COSPLAY_GIF_MODE = "com.huawei.camera2.mode.cosplayphoto.CosplayGIFMode";

    /**
     * Differs from MODE_NAME_COSPLAY_PHOTO_MODE only in the package segment, "cosplay" versus
     * "cosplayphoto".
     */
    public static final String MODE_NAME_COSPLAY_PHOTO = "com.huawei.camera2.mode.cosplay.CosplayPhotoMode";

    public static final String MODE_NAME_COSPLAY_PHOTO_MODE = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";

    public static final String MODE_NAME_COSPLAY_VIDEO_MODE = "com.huawei.camera2.mode.cosplayvideo.CosplayVideoMode";

    /**
     * Same class name as MODE_NAME_BEAUTY.
     */
    public static final String MODE_NAME_DEFAULT_FRONT = "com.huawei.camera2.mode.beauty.BeautyMode";

    public static final String MODE_NAME_DISTRIBUTED_PHOTO = "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode";

    public static final String MODE_NAME_DISTRIBUTED_VIDEO = "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode";

    public static final String MODE_NAME_DOWNLOAD = "com.huawei.camera2.mode.more.DownloadMode";

    public static final String MODE_NAME_EDIT = "com.huawei.camera2.mode.EditMode";

    public static final String MODE_NAME_FILTER_EFFECT = "com.huawei.camera2.mode.filtereffect.FilterEffectMode";

    public static final String MODE_NAME_FILTER_EFFECT_VIDEO = "com.huawei.camera2.mode.filtereffectvideo.FilterEffectVideoMode";

    public static final String MODE_NAME_FLUORESCENCE = "com.huawei.camera2.mode.fluorescence.FluorescenceMode";

    public static final String MODE_NAME_FOOD = "com.huawei.camera2.mode.food.FoodMode";

    public static final String MODE_NAME_FREEDOM_CREATION = "com.huawei.camera2.mode.velsalia.VelsaLiaMode";

    public static final String MODE_NAME_FRONT_PANORAMA = "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode";

    public static final String MODE_NAME_HDR_PHOTO = "com.huawei.camera2.mode.hdr.HdrMode";

    /**
     * Same text as MODE_NAME_COSPLAY_PHOTO_MODE, so the two fields cannot be told apart by value.
     */
    public static final String MODE_NAME_HW_ARLENS = "com.huawei.camera2.mode.cosplayphoto.CosplayPhotoMode";

    public static final String MODE_NAME_LIVE_PHOTO = "com.huawei.camera2.mode.livephoto.LivePhotoMode";

    public static final String MODE_NAME_MAKE_UP = "com.huawei.camera2.mode.makeup.MakeUpMode";

    public static final String MODE_NAME_MODE_PLACE_HOLDER = "com.huawei.camera2.mode.PlaceHolderMode";

    public static final String MODE_NAME_MORE = "com.huawei.camera2.mode.more.MoreMode";

    public static final String MODE_NAME_NORMAL_BURST = "com.huawei.camera2.mode.burst.BurstMode";

    /**
     * The text "null", matching DEVICE_TYPE_NULL, not a null reference.
     */
    public static final String MODE_NAME_NULL = "null";

    public static final String MODE_NAME_PERFORMANCE_PHOTO = "com.huawei.camera2.mode.performance.PerformanceMode";

    public static final String MODE_NAME_PRO_WHITEBLACK_PHOTO = "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode";

    public static final String MODE_NAME_PRO_WHITEBLACK_VIDEO = "com.huawei.camera2.mode.dalledex.DalleDexVideoMode";

    public static final String MODE_NAME_ROUND_PHOTO = "com.huawei.camera2.mode.round.RoundPhotoMode";

    public static final String MODE_NAME_ROUND_PORTRAIT = "com.huawei.camera2.mode.round.RoundPortraitMode";

    public static final String MODE_NAME_ROUND_VIDEO = "com.huawei.camera2.mode.round.RoundVideoMode";

    public static final String MODE_NAME_SMART_CAPTURE_PHOTO = "com.huawei.camera2.mode.smartcapturephoto.NorraToPhotoMode";

    /**
     * MODE_NAME_SMART_CAPTURE_PHOTO plus the suffix "_Enable".
     */
    public static final String MODE_NAME_SMART_CAPTURE_PHOTO_ENABLE = "com.huawei.camera2.mode.smartcapturephoto.NorraToPhotoMode_Enable";

    public static final String MODE_NAME_SMART_ZALNORIA = "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode";

    public static final String MODE_NAME_STICKER = "com.huawei.camera2.mode.sticker.StickerMode";

    public static final String MODE_NAME_STORY_MODE = "com.huawei.camera2.mode.story.StoryMode";

    public static final String MODE_NAME_ZALNORIA = "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode";

    public static final String MODE_NAME_SUPER_CAMERA = "com.huawei.camera2.mode.supercamera.SuperCameraMode";

    public static final String MODE_NAME_SUPER_MACRO = "com.huawei.camera2.mode.supermacro.SuperMacroMode";

    public static final String MODE_NAME_SUPER_MACRO_VIDEO = "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode";

    public static final String MODE_NAME_SUPER_SLOW_MOTION = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";

    public static final String MODE_NAME_SUPER_STABILIZER = "com.huawei.camera2.mode.syrovik.SyroVikMode";

    public static final String MODE_NAME_TIME_LAPSE = "com.huawei.camera2.mode.timelapse.TimeLapseMode";

    public static final String MODE_NAME_TIME_LAPSE_PRO = "com.huawei.camera2.mode.timelapse.TimeLapseProMode";

    public static final String MODE_NAME_ULTRA_HIGH_PIXEL = "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode";

    public static final String MODE_NAME_UNDER_WATER_BURST_MODE = "com.huawei.camera2.mode.underwater.UnderWaterBurstMode";

    public static final String MODE_NAME_UNDER_WATER_MODE = "com.huawei.camera2.mode.underwater.UnderWaterMode";

    public static final String MODE_NAME_UNDER_WATER_RECORDING_MODE = "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode";

    public static final String MODE_NAME_VLOG = "com.huawei.camera2.mode.vlog.VlogMode";

    public static final String MODE_NAME_VLOG_AI_VIDEO = "com.huawei.camera2.mode.video.VlogMivoViaMode";

    public static final String MODE_NAME_VLOG_CLOSE_FOCUS = "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode";

    public static final String MODE_NAME_VLOG_SINGLE_VIDEO = "com.huawei.camera2.mode.vlog.VlogSingleVideoMode";

    public static final String MODE_NAME_VLOG_TOOL_VIDEO = "com.huawei.camera2.mode.video.VlogToolVideo";

    public static final String MODE_NAME_VOICE_PHOTO = "com.huawei.camera2.mode.voicephoto.VoicePhotoMode";

    public static final String MODE_NAME_WBTWINS_VIDEO = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_FRONT_BACK = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_FRONT_FRONT = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC_BACK = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC_FRONT = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC_SWAP = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC_SWAP_BACK = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode";

    public static final String MODE_NAME_WBTWINS_VIDEO_PICINPIC_SWAP_FRONT = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode";

    public static final String MODE_NAME_WHITEBLACK_PHOTO = "com.huawei.camera2.mode.whiteblack.WhiteBlackMode";

    public static final String MODE_NAME_WHITEBLACK_VIDEO = "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode";

    public static final String MODE_NAME_WIDE_APERTURE_PHOTO = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";

    public static final String MODE_NAME_WIDE_APERTURE_VIDEO = "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode";

    public static final String MODE_PLUGIN_GONE = "gone";

    public static final String MODE_PLUGIN_VISIBLE = "visible";

    /**
     * CUST_FORNT_VIDEO_MODE ("VideoMode") and STORY_MODE_NAME ("StoryMode") both end with this
     * text.
     */
    public static final String MODE_SUFFIX = "Mode";

    public static final int MORE_MENU_SPAN_COUNT = 3;

    public static final String MOTION_DETECTION_EXTENSION_NAME = "motion_detection_extension";

    public static final String MOVE_CAPTURE_EXTENSION_NAME = "move_capture_extension";

    public static final int MULTIDENOISE_CAPTURE_NUMBERS = 4;

    public static final String MULTI_CAPTURE_THUMBNAIL_EXTENSION_NAME = "multi_capture_thumbnail_view_extension";

    public static final float NEGATIVE_FLOAT_UNIT = -1.0f;

    public static final int NEGATIVE_VALUE_SIGN = -1;

    public static final String NEW_MODE = "new_mode";

    public static final int NIGHT_HDR_FRAME_NUM = 5;

    public static final int NORMAL_DISPLAY_DENSITY_NOP_NOH = 3;

    public static final String NORMAL_THUMBNAIL_EXTENSION_NAME = "normal_thumbnail_view_extension";

    public static final String NOT_FULL_SCREEN_MARK = "not_full";

    public static final String OHOS_GALLERY_VIEW_PHOTO_ACTION = "ohos.want.action.viewData";

    public static final String OHOS_PHOTOS_CLASS_NAME = "com.huawei.ohos.photos.MainAbility";

    public static final String OHOS_PHOTOS_PACKAGE_NAME = "com.huawei.ohos.photos";

    public static final int ORIENTATION_THRESHOLD_75 = 75;

    public static final String OUTER_TO_INNER = "outerToInner";

    public static final int OVERHOT_CAMERA_EXIT = 1;

    public static final int OVERHOT_COUNTDOWN_TIMES = 5;

    public static final String OVERHOT_NO_SHOW_PIP = "overhot_no_show_pip";

    public static final String OVERHOT_SWITHC_TO_1080P = "overhot_switch_to_1080p";

    public static final String PACKAGE_NAME = "com.huawei.camera";

    public static final String PHOTOS_PACKAGE_NAME = "com.huawei.photos";

    public static final String PHOTO_RESOLUTION_EXTENSION_NAME = "photo_resolution_extension";

    public static final String PHOTO_VOLUME_KEY_EXTENSION_NAME = "photo_volume_key_extension";

    public static final String PHYSICAL_APERTURE_MAIN = "physical_aperture_main";

    public static final String PHYSICAL_APERTURE_TELE = "physical_aperture_tele";

    public static final int PLATFORM_BEST_MOMENT_24FPS = 24;

    public static final int PLATFORM_HIGHEST_VIDEO_120FPS = 120;

    public static final int PLUGIN_LIST_INDEX = 0;

    public static final String PORTRAIT_BLUR_MODE_NAME = "portrait_blur_scene_mode";

    public static final String PORTRAIT_BOKEH_NAME = "portrait_bokeh";

    public static final String PORTRAIT_MODE_NAME = "portrait_mode";

    public static final String PORTRAIT_MOVIE_EXTENSION_NAME = "portrait_movie_extension";

    public static final String POSITIVE_SYMBOL = "+";

    public static final int POSITIVE_VALUE_SIGN = 1;

    public static final String PREF_SUPER_CAMERA_BUBBLE_TIPS_START_TIME = "super_camera_bubble_tips_start_time";

    public static final int PRIMARY_REFOCUS = 1;

    public static final String PRO_PHOTO_EXTENSION_NAME = "pro_photo_extension";

    public static final String PRO_TIME_LAPSE_EXTENSION_NAME = "pro_time_lapse_extension";

    public static final String PRO_VIDEO_EXTENSION_NAME = "pro_video_extension";

    public static final String PRO_WB_PHOTO_EXTENSION_NAME = "pro_whiteblack_photo_extension";

    public static final String PRO_WB_VIDEO_EXTENSION_NAME = "pro_whiteblack_video_extension";

    /**
     * Four corners; with POINT_2D (2) coordinates each, that is 8 numbers.
     */
    public static final int QUADRILATERAL_POINT_NUMBER = 4;

    public static final String QUICK_START_LAST_PHOTO_RESOLUTION = "quick_start_last_photo_resolution";

    public static final String QUICK_START_PHOTO_RESOLUTION = "quick_start_photo_resolution";

    public static final String QUICK_START_STATE_INFO = "quick_start_state_info";

    public static final String RAPID_PROMPT_COUNT = "prompt_close_rapid";

    public static final String RAPID_SETTING_EXTENSION_NAME = "rapid_setting_extension";

    public static final String RAPID_START_OFF = "rapidoff";

    public static final String RAPID_START_ONLY = "startonly";

    public static final String RAPID_START_TAKE = "startwithtake";

    /**
     * 17.2 / 9 = 1.9111112. RATIO_18_2_TO_9, 18_3, 18_7 and the 19_x values below follow the same
     * pattern, with the first number over 9.
     */
    public static final float RATIO_17_2_TO_9 = 1.9111112f;

    public static final float RATIO_18TO9_TOLERANCE = 0.09f;

    public static final float RATIO_18_2_TO_9 = 2.0222223f;

    public static final float RATIO_18_3_TO_9 = 2.0333333f;

    public static final float RATIO_18_7_TO_9 = 2.0777779f;

    /**
     * 19.2 / 9 = 2.1333334; its own band, RATIO_19_2_TO_9_THOUSANDTHS (0.1), is wider than those
     * for 19.3 (0.05) and 19.5 (0.01).
     */
    public static final float RATIO_19_2_TO_9 = 2.1333334f;

    public static final float RATIO_19_2_TO_9_THOUSANDTHS = 0.1f;

    public static final float RATIO_19_3_TO_9 = 2.1444445f;

    public static final float RATIO_19_3_TO_9_THOUSANDTHS = 0.05f;

    public static final float RATIO_19_4_TO_9 = 2.1555555f;

    public static final float RATIO_19_5_TO_9 = 2.1666667f;

    public static final float RATIO_19_5_TO_9_THOUSANDTHS = 0.01f;

    /**
     * 19.8 / 9 computed in float is 2.1999998 rather than exactly 2.2.
     */
    public static final float RATIO_19_8_TO_9 = 2.1999998f;

    public static final float RATIO_19_9_TO_9 = 2.211111f;

    public static final float RATIO_21_2_TO_9 = 2.3555555f;

    public static final float RATIO_21_TO_9 = 2.3333333f;

    public static final float RATIO_21_TO_9_1680_720 = 2.3333333f;

    /**
     * 2560 / 1080 = 2.3703704, while 1680 / 720 = 2.3333333 matches RATIO_21_TO_9. The two differ
     * by 0.037, far more than RATIO_21_TO_9_THOUSANDTHS (0.0001).
     */
    public static final float RATIO_21_TO_9_2560_1080 = 2.3703704f;

    public static final float RATIO_21_TO_9_THOUSANDTHS = 0.0001f;

    /**
     * 25 / 9 = 2.7777777; RATIO_TRI_25TO9_TOLERANCE (0.1) around it spans 2.678 to 2.878.
     */
    public static final float RATIO_25_TO_9 = 2.7777777f;

    public static final float RATIO_FIVE_THOUSANDTHS = 0.005f;

    public static final float RATIO_TRI_25TO9_TOLERANCE = 0.1f;

    /**
     * The gimbal states are CONNECTING 0, CONNECTED 1, DISCONNECTED 2 and CONNECT_FAILED 3, each
     * distinct.
     */
    public static final int REPORT_GIMBAL_CONNECTED = 1;

    public static final int REPORT_GIMBAL_CONNECTING = 0;

    public static final int REPORT_GIMBAL_CONNECT_FAILED = 3;

    public static final int REPORT_GIMBAL_DISCONNECTED = 2;

    /**
     * 101 and 102 differ from the ACTIVITY_REQUEST codes 1000, 1001 and 1004, so each result code
     * maps back to one request.
     */
    public static final int REQUEST_CODE_FOR_OPEN_GALLERY = 101;

    public static final int REQUEST_CODE_FOR_VIDEO_EDITOR = 102;

    public static final String RESET = "reset";

    public static final int RIGHT_TO_LEFT = 4;

    public static final int ROUND_ANGLE_MAX = 360;

    public static final int ROUND_ANGLE_MIN = 0;

    public static final int SAVE_PICTURE_FAIL = 1;

    public static final int SAVE_PICTURE_SUCCESS = 0;

    public static final String SCANNER_PACKAGE_NAME = "com.huawei.scanner";

    /**
     * Android's Build.VERSION_CODES.R is 30, so Build.VERSION.SDK_INT >= SDK_VERSION_R tests for
     * API level 30 or later.
     */
    public static final int SDK_VERSION_R = 30;

    public static final int SECONDS_IN_MINUTE = 60;

    public static final String SECURE_CAMERA_EXTRA = "secure_camera";

    public static final String SECURITY_CAMERA_ACTIVITY = "SecureCameraActivity";

    public static final String SECURITY_CAMERA_LAUNCHER_TIME = "security_camera_launcher_time";

    public static final int SEEKBAR_MIN_MAX_UI_DRAWABLE = 1;

    public static final int SEEKBAR_MIN_MAX_UI_NONE = 0;

    public static final int SEEKBAR_MIN_MAX_UI_TEXT = 2;

    public static final String SETTING_PAGE_HIDE = "hide";

    public static final String SETTING_PAGE_SHOW = "show";

    /**
     * Each shortcut action shares the same "shortcut." prefix and ends in an upper-case mode word.
     */
    public static final String SHORTCUT_ACTION_AI_TRACKING = "com.huawei.camera.shortcut.AI_TRACKING";

    public static final String SHORTCUT_ACTION_BACK_APERTURE = "com.huawei.camera.shortcut.BACK_APERTURE";

    public static final String SHORTCUT_ACTION_BACK_LIVE_PHOTO = "com.huawei.camera.shortcut.BACK_LIVE_PHOTO";

    public static final String SHORTCUT_ACTION_BACK_PANORAMA = "com.huawei.camera.shortcut.BACK_PANORAMA";

    public static final String SHORTCUT_ACTION_BACK_PORTRAIT = "com.huawei.camera.shortcut.BACK_PORTRAIT";

    public static final String SHORTCUT_ACTION_BACK_PRO_PHOTO = "com.huawei.camera.shortcut.BACK_PRO_PHOTO";

    public static final String SHORTCUT_ACTION_BACK_VIDEO = "com.huawei.camera.shortcut.BACK_VIDEO";

    public static final String SHORTCUT_ACTION_BACK_WHITE_BLACK = "com.huawei.camera.shortcut.BACK_WHITE_BLACK";

    public static final String SHORTCUT_ACTION_FREEDOM_CREATION_FAST_MODE = "com.huawei.camera.shortcut.FREEDOM_CREATION_FAST";

    public static final String SHORTCUT_ACTION_FREEDOM_CREATION_MODE = "com.huawei.camera.shortcut.FREEDOM_CREATION";

    public static final String SHORTCUT_ACTION_FREEDOM_CREATION_SLOW_MODE = "com.huawei.camera.shortcut.FREEDOM_CREATION_SLOW";

    public static final String SHORTCUT_ACTION_FRONT_BEAUTY = "com.huawei.camera.shortcut.FRONT_BEAUTY";

    public static final String SHORTCUT_ACTION_NIGHT = "com.huawei.camera.shortcut.NIGHT";

    public static final String SHORTCUT_ACTION_SNAPSHOT = "com.huawei.camera.shortcut.SNAPSHOT";

    public static final String SHORTCUT_ACTION_STICKER_MODE = "com.huawei.camera.shortcut.STICKER_MODE";

    public static final String SHORTCUT_ACTION_STORYCREATOR = "com.huawei.camera.shortcut.STORYCREATOR";

    public static final String SHORTCUT_ACTION_STORY_MODE = "com.huawei.camera.shortcut.STORY_MODE";

    public static final String SHORTCUT_ACTION_SUPER_MACRO = "com.huawei.camera.shortcut.SUPER_MACRO";

    public static final String SHORTCUT_ACTION_VLOG_MODE = "com.huawei.camera.shortcut.VLOG_MODE";

    public static final String SHORTCUT_ACTION_WBTWINS_VIDEO_FRONT_BACK_MODE = "com.huawei.camera.shortcut.WBTWINS_VIDEO_FRONT_BACK_MODE";

    public static final String SHORTCUT_ACTION_WBTWINS_VIDEO_MODE = "com.huawei.camera.shortcut.WBTWINS_VIDEO";

    public static final String SHORTCUT_ACTION_WBTWINS_VIDEO_PICINPIC_MODE = "com.huawei.camera.shortcut.WBTWINS_VIDEO_PICINPIC_MODE";

    public static final int SLOW_MOTION_TIMES_256 = 256;

    public static final String SMART_FOCUS_EXTENSION_NAME = "smart_focus_extension";

    public static final String SMART_PHONE_TAG_QR = "QR";

    public static final String SMART_PHONE_TAG_TEXT = "TEXT";

    public static final String SPECIAL_INFO_DISABLE_AI_COLOR = "SpecialInfoDisableAiColor";

    public static final int SPLIT_GUAD_SUPPORTS_GROUP = 4;

    public static final int SPLIT_SCREEN_TWINS_MODE_DP_OFFSET = 10;

    public static final String STAND_NORMAL_PHOTO = "StandPhotoMode";

    public static final String START = "start";

    public static final String START_GALLERY_MAIN_ACTION = "com.huawei.gallery.action.ACCESS_HWGALLERY";

    public static final String START_RECORDING_TIME = "start_recording_time";

    /**
     * Same text as MODE_NAME_STORY_MODE, so a group name and a mode name can match each other.
     */
    public static final String STATIC_GROUP_NAME_STORY = "com.huawei.camera2.mode.story.StoryMode";

    public static final int STOP_RECORDING_EVENT = 2;

    public static final int STOP_RECORDING_REASON_VIDEO_READ_BACK = 2;

    /**
     * Same text as UNDER_WATER_BURST.
     */
    public static final String STORAGE_EXIF_BURST_NAME = "burst";

    public static final String STORAGE_LOCATION_EXTENSION_NAME = "storage_location_extension";

    public static final String STORE_SHOW_ACTION_AI_TRACKING = "com.huawei.camera.store.show.AI_TRACKING";

    public static final String STORE_SHOW_ACTION_BACK_APERTURE = "com.huawei.camera.store.show.BACK_APERTURE";

    public static final String STORE_SHOW_ACTION_BACK_BEAUTY = "com.huawei.camera.store.show.BACK_BEAUTY";

    public static final String STORE_SHOW_ACTION_BACK_DOCUMENT_RECOGNITION = "com.huawei.camera.store.show.BACK_DOCUMENT_RECOGNITION";

    public static final String STORE_SHOW_ACTION_BACK_DYNAMIC_STICKER = "com.huawei.camera.store.show.BACK_DYNAMIC_STICKER";

    public static final String STORE_SHOW_ACTION_BACK_HDR = "com.huawei.camera.store.show.BACK_HDR";

    public static final String STORE_SHOW_ACTION_BACK_LIGHT_PAINTING = "com.huawei.camera.store.show.BACK_LIGHT_PAINTING";

    public static final String STORE_SHOW_ACTION_BACK_LIVE_PHOTO = "com.huawei.camera.store.show.BACK_LIVE_PHOTO";

    public static final String STORE_SHOW_ACTION_BACK_PANORAMA = "com.huawei.camera.store.show.BACK_PANORAMA";

    public static final String STORE_SHOW_ACTION_BACK_PERFORMANCE = "com.huawei.camera.store.show.BACK_PERFORMACNE";

    public static final String STORE_SHOW_ACTION_BACK_PRO_PHOTO = "com.huawei.camera.store.show.BACK_PRO_PHOTO";

    public static final String STORE_SHOW_ACTION_BACK_RECORD = "com.huawei.camera.store.show.BACK_RECORD";

    public static final String STORE_SHOW_ACTION_BACK_TIME_LAPSE = "com.huawei.camera.store.show.BACK_TIME_LAPSE";

    public static final String STORE_SHOW_ACTION_BACK_ULTRA_HIGH_PIXEL = "com.huawei.camera.store.show.BACK_ULTRA_HIGH_PIXEL";

    public static final String STORE_SHOW_ACTION_BACK_UNDER_WATER = "com.huawei.camera.store.show.BACK_UNDER_WATER";

    public static final String STORE_SHOW_ACTION_BACK_WHITE_BLACK = "com.huawei.camera.store.show.BACK_WHITE_BLACK";

    public static final String STORE_SHOW_ACTION_COLOR_MODE_EXTENSION = "com.huawei.camera.store.show.COLOR_MODE_EXTENSION";

    public static final String STORE_SHOW_ACTION_FRONT_BEAUTY = "com.huawei.camera.store.show.FRONT_BEAUTY";

    public static final String STORE_SHOW_ACTION_FRONT_RECORD = "com.huawei.camera.store.show.FRONT_RECORD";

    public static final String STORE_SHOW_ACTION_FRONT_SUPER_NIGHT_SCENE = "com.huawei.camera.store.show.FRONT_SUPER_NIGHT_SCENE";

    public static final String STORE_SHOW_ACTION_NIGHT_SCENE = "com.huawei.camera.store.show.NIGHT_SCENE";

    public static final String STORE_SHOW_ACTION_SETTING_PAGE = "com.huawei.camera.store.show.SETTING_PAGE";

    public static final String STORE_SHOW_ACTION_SUPER_CAMERA_SCENE = "com.huawei.camera.store.show.SUPER_CAMERA_SCENE";

    public static final String STORE_SHOW_ACTION_SUPER_MACRO = "com.huawei.camera.store.show.SUPER_MACRO";

    public static final String STORE_SHOW_ACTION_SUPER_SLOW_ACTION = "com.huawei.camera.store.show.SUPER_SLOW_ACTION";

    public static final String STORE_SHOW_ACTION_WHITEBLACK_VIDEO = "com.huawei.camera.store.show.WHITE_BLACK_VIDEO";

    public static final String STORE_SHOW_ACTION_ZOOM_BAR_FOCUS_DEFAULT = "com.huawei.camera.store.show.ZOOM_BAR_FOCUS_DEFAULT";

    public static final String STORE_SHOW_ACTION_ZOOM_EXTENSION = "com.huawei.camera.store.show.ZOOM_EXTENSION";

    /**
     * Same value as SLIDE_ELAPSED_THRESHOLD and CIRCLE_FILL_LIGHT_ANIMATE_DURATION.
     */
    public static final int STORE_SHOW_DELAY = 500;

    public static final String STORE_SHOW_ZOOM_BAR_FOCUS_DEFAULT_ZOOM = "com.huawei.camera.store.show.ZOOM_BAR_FOCUS_DEFAULT_ZOOM";

    public static final String STORY_VLOG_MODE_TEMPLATE_TYPE = "type";

    public static final String SUPER_MACRO_TAG = "SUPERMACRO";

    public static final String SUPER_SLOW_MOTION_GUIDANCE = "super_slow_guidance";

    public static final String SUPER_SLOW_MOTION_RESOLUTION_EXTENSION_NAME = "super_slow_motion_resolution_extension";

    public static final String SUPER_SLOW_VIDEO_FPS_EXTENSION_NAME = "super_slow_motion_fps";

    public static final String SUPER_STABILIZER_ENTRY_FUNCTION = "super_stabilizer_entry_function";

    public static final int SWING_FACE_DIRECTION_AWAY = -2;

    public static final int SWITCH_FACING_RELEASE = 3;

    public static final int SWITCH_MODE_CANCEL = 2;

    public static final int SWITCH_MODE_LATER = 3;

    public static final int SWITCH_MODE_NOW = 1;

    public static final int SWITCH_MODE_PRESS = 4;

    public static final int SWITCH_MODE_RELEASE = 5;

    public static final int SYSTEM_BIG_DPI = 640;

    public static final String TAG_UI = "UI_";

    /**
     * Extends the TEMPERATURE scale of -1, 0 and 1 with a fourth value, 2.
     */
    public static final int TEMPERATURE_OVER_HOT_DISABLE_4K = 2;

    public static final String THEME_PACKAGE_NAME = "com.huawei.android.thememanager";

    /**
     * The timer choices are text, "2", "5" and "10"; as strings, "10" sorts before "2", so
     * ordering them needs Integer.parseInt.
     */
    public static final String TIMER_CAPTURE_FIVE = "5";

    public static final String TIMER_CAPTURE_TEN = "10";

    public static final String TIMER_CAPTURE_TWO = "2";

    public static final String TIMER_EXTENSION_NAME = "timer_capture_extension";

    public static final String TOAST_KEY_AIMAGICSKY = "magicsky";

    public static final String TOAST_KEY_AI_TRACKING = "ai_tracking_toast";

    public static final String TOAST_KEY_BACK_HDR = "back_hdr_toast";

    public static final String TOAST_KEY_BEAUTY_ARTISTIC = "beauty_artistic_toast";

    public static final String TOAST_KEY_BEAUTY_PROTRAIT = "beauty_portrait_toast";

    public static final String TOAST_KEY_FRONT_HDR = "front_hdr_toast";

    public static final String TOAST_KEY_HIDE = "hide";

    public static final String TOAST_KEY_LIVE_PHOTO = "live_photo_toast";

    public static final String TOAST_KEY_SMART_CAPTURE = "smart_capture_toast";

    public static final String TOAST_KEY_STORY_NOT_SUPPORT = "story_mode_not_support";

    public static final String TOAST_KEY_SUPER_STABILIZER = "super_stabilizer_toast";

    public static final String TOAST_KEY_VIDEO_HDR = "video_hdr_toast";

    public static final String TOAST_KEY_VIDEO_RESOLUTION_IN_TAB_BAR = "video_resolution_tab_bar_toast";

    /**
     * Three states: OPENED 1, CLOSED 0 and DISABLE -1.
     */
    public static final int TORCH_LED_CLOSED = 0;

    public static final int TORCH_LED_DISABLE = -1;

    public static final int TORCH_LED_OPENED = 1;

    public static final String TOUCH_CAPTURE_EXTENSION_NAME = "touch_capture_extension";

    public static final int TREASURE_BOTTOM_MAX = 130;

    public static final int TREASURE_BOX_ARROW_HEIGHT = 32;

    public static final String TWO_PICTURES_EXTENSION_NAME = "two_pictures_extension";

    public static final int UNBLUR_DELAY_FIRST_VALID_FRAME_SUPPORTED = 16;

    public static final int UNBLUR_DELAY_TIME_DEFAULT = 120;

    public static final int UNBLUR_DELAY_TIME_FIRST_START = 15;

    public static final int UNBLUR_RESTART_PREVIEW_FROM_USER_TIME_DEFAULT = 200;

    public static final int UNBLUR_RESTART_PREVIEW_NOT_FROM_USER_TIME_DEFAULT = 500;

    /**
     * -2, one below INVALID_SEQUENCE_ID (-1), so the two sentinels stay distinct.
     */
    public static final int UNCERTAIN_SEQUENCE_ID = -2;

    public static final String UNDER_LINE_STRING = "_";

    public static final String UNDER_WATER_BURST = "burst";

    public static final String UNDER_WATER_BURST_FINISH = "finish";

    public static final String UNDER_WATER_BURST_THUMB_EXTENSION_NAME = "under_water_burst_extension";

    public static final String UNDER_WATER_RECORDING_RESOLUTION_EXTENSION_NAME = "under_water_recording_resolution_extension";

    /**
     * -1 marks not yet set, against INIT_VALUE (0).
     */
    public static final int UN_INIT_VALUE = -1;

    public static final String VIDEO_CUVA_HDR_EXTENSION_NAME = "video_cuva_hdr_extension";

    public static final String VIDEO_CUVA_STATE = "video_cuva_state";

    public static final String VIDEO_EDITOR_PACKAGE = "com.huawei.videoeditor";

    public static final String VIDEO_FRONT_SOFT_FLASH_EXTENSION_NAME = "video_front_soft_flash_extension";

    public static final String VIDEO_RESOLUTION_EXTENSION_NAME = "video_resolution_extension";

    /**
     * The 90 fps suffix; VIDEO_SIZE_AUTO_FPS_SUFFIX is "_0".
     */
    public static final String VIDEO_SIZE_90FPS_SUFFIX = "_90";

    public static final String VIDEO_SIZE_AUTO_FPS_SUFFIX = "_0";

    public static final String VIDEO_VOLUME_KEY_EXTENSION_NAME = "video_volume_key_extension";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_FRONT_PORTRAIT = "FRONT_PORTRAIT";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_LIVE_PHOTO = "LIVE_PHOTO";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_STORYCREATOR = "STORYCREATOR";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_SUPER_MACRO = "SUPER_MACRO";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_SUPER_NIGHT = "SUPER_NIGHT";

    public static final String VOICE_ASSISTANT_CAPTURE_MODE_TIME_LAPSE = "TIME_LAPSE";

    public static final String VOICE_CAPTURE_EXTENSION_NAME = "voice_capture_extension";

    public static final String VOLUME_KEY_APERTURE_ZOOM = "aperture_zoom";

    public static final String VOLUME_KEY_FOCUS = "focus";

    public static final String VOLUME_KEY_SHUTTER = "shutter";

    public static final String VOLUME_KEY_ZOOM = "zoom";

    public static final int WAIT_IMAGE_CALLBACK_DELAY = 150;

    public static final int WAIT_SURFACE_AVAILABLE_TIME = 35;

    /**
     * getExtendUiControlDisappearanceTime() is read once while the class initializes. True gives
     * 60000 and false gives 5000, twelve times shorter. A configuration change after
     * initialization is not seen.
     */
    public static final int TIME_OF_SHOW_TO_DISMISS = CustomConfigurationUtil.getExtendUiControlDisappearanceTime()
            ? 60000 : 5000;

    /**
     * Fixed-size list in the order auto, off, on, torch; contains uses equals, so
     * contains(VALUE_ALWAYS_ON) is true.
     */
    public static final List<String> FLASH_VALUES_DEFAULT = Arrays.asList("auto", "off", "on", "torch");

    /**
     * The same list as FLASH_VALUES_DEFAULT without "on"; it is also fixed-size.
     */
    public static final List<String> FLASH_FRONT_SOFT_VALUES_DEFAULT = Arrays.asList("auto", "off", "torch");

    public static final List<String> AUTO_WATER_MARK_VALUES_DEFAULT = Arrays.asList("on", "off");

    /**
     * Not a compile-time constant: (byte) 1 is autoboxed at class initialization. Boxing a byte
     * always returns the cached Byte, so the three fields holding 1 refer to one object.
     */
    public static final Byte CAMERA_VIDEO_30FPS_FOR_4K60_OVERHOT = (byte) 1;

    public static final Byte CAMERA_VIDEO_ENTER_SAFE_FOR_4K60 = (byte) 1;

    public static final Byte CAMERA_VIDEO_ENTER_SAFE_FOR_4K60_RECORDING = (byte) 1;

    /**
     * Boxed 0, the opposite of the three 1 values above; equals compares by value.
     */
    public static final Byte CAMERA_VIDEO_EXIT_SAFE_FOR_4K60 = (byte) 0;

    /**
     * Fixed-size list of eight mode names; add or remove throws UnsupportedOperationException. The
     * referenced fields are constant String literals, so the list holds their text.
     */
    public static final List<String> HIDE_TREASURE_BOX_MODES = Arrays.asList(
            ConstantValue.MODE_NAME_DISTRIBUTED_PHOTO, ConstantValue.MODE_NAME_DISTRIBUTED_VIDEO,
            ConstantValue.MODE_NAME_ROUND_PHOTO, ConstantValue.MODE_NAME_ROUND_PORTRAIT,
            ConstantValue.MODE_NAME_ROUND_VIDEO, ConstantValue.MODE_NAME_STORY_MODE,
            ConstantValue.MODE_NAME_FREEDOM_CREATION_SLOW_MODE, ConstantValue.MODE_NAME_FREEDOM_CREATION_TIME_LAPSE);

}
