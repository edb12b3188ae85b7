/*
 * Holds a flat table of int constants, almost all named as event IDs, that other code passes when
 * it reports events. The class has no behaviour and keeps no state. Most constants are
 * package-private, so only code in com.huawei.camera2.utils can read them, while a few are public
 * for callers elsewhere. Each one is a compile-time constant, so javac copies its value into every
 * class that reads it. Changing a number therefore takes effect in a caller only after that caller
 * is recompiled.
 */
package com.huawei.camera2.utils;

/**
 * Entries are not sorted by value: two-digit values, values near 100, and values in the 1000s and
 * 3000s are mixed together. Search the whole list before choosing a number for a new entry.
 */
public class ReporterIDs {
    /**
     * At 99091 this is far above every other constant in the class, the next largest being 10000.
     */
    static final int CAMERA_EVENT_ID = 99091;
    static final int CAMERA_DURING = 1017;
    static final int CAMERA_FOCUS = 1037;
    static final int CAMERA_RAPID_CAPTURE_PICTURE = 1041;
    static final int CAMERA_EXPOSURE_BALL_ADJUST = 1048;
    static final int CAMERA_PHOTO_VIDEO_QUICK_SWITCHER = 1065;
    static final int CAMERA_OVERHOT_DISABLE_MODE = 1098;
    /**
     * Two-digit values such as 61 to 64 and 67 to 71 sit among the four-digit IDs, so the range of
     * a value does not tell where in the file it is declared.
     */
    static final int BEAUTY_LEVEL_CHANGED = 61;
    static final int CAMERA_EDIT_BOUNDARY = 1077;
    static final int CAMERA_MODE_CLOSE = 1078;
    static final int LIGHT_PAINTING_MODES_ENTRY = 63;
    static final int TIME_LAPSE_TOGGLE_CLICKED = 64;
    static final int CAMERA_FREEDOM_CREATION_MUCIC_CHOICE = 67;
    /**
     * Public, unlike its neighbour 3033 on the next line, so code outside this package can name
     * it. Narrowing it to package access would break any such reference.
     */
    public static final int STORAGE_FULL_BEFORE_ACTION = 3032;
    static final int STORAGE_FULL_DURING_ACTION = 3033;
    static final int ENTER_CAMERA_ID = 1018;
    static final int PIP_STATUS_CHANGED = 1004;
    static final int FOCUS_MODE_TAG = 1005;
    static final int WATCH_CONNECTED_DIALOG_CLICKED = 68;
    static final int CUSTOM_FIXED_MODE = 69;
    static final int CUSTOM_MORE_MODE = 70;
    static final int CUSTOM_ALL_MODE = 71;
    static final int CAMERA_ACCESS_GALLERY = 1039;
    static final int CAMERA_RECORDING_TIME = 1038;
    static final int ENTERY_TO_EXIT_CAMERAMODE_TIME = 1112;
    static final int CAMERA_BACK_KEY_PRESSED = 1040;
    static final int WATCH_CONNECT_DIALOG_SELECTED = 3008;
    static final int WATCH_CONNECT_LAUNCH = 3007;
    static final int CAMERA_PRO_MENU_LEVEL1_CLICKED = 1064;
    static final int CAMERA_WIDE_APERTURE_LENS_COVERED = 1067;
    static final int CAMERA_CHANGE_APERTURE_VALUE = 1068;
    static final int PRO_PARAMS_CHANGED = 62;
    static final int FOCUS_METER_SEPARATE_WHEN_CAPTURE = 1013;
    static final int MODE_INTRODUCE_STATUS = 1080;
    static final int CAMERA_ENTRANCE_MODE = 1021;
    static final int CAMERA_ENTRANCE_BOT_VOICE_CAPTURE = 1022;
    static final int CAMERA_BOT_VOICE_CAPTURE_END = 1254;
    static final int CAMERA_DIALOG_ACTION = 1070;
    static final int CAMERA_SCROLL_MODE_MENU = 1071;
    static final int CAMERA_FOLD_SCROLL_BAR = 1074;
    static final int CAMERA_UNFOLD_SCROLL_BAR = 1075;
    static final int CAMERA_MODE_BOUNDARY = 1076;
    static final int CAMERA_SETTINGS_RESTORE_DEFAULT = 1026;
    /**
     * Public, so it can be read outside this package. Its value, 1371, lies apart from the 1000 to
     * 1100 and 1200 to 1270 runs around it.
     */
    public static final int APERTURE_TYPE_SWITCH = 1371;
    static final int LIGHTNING_PHOTO_NUMBER = 3063;
    static final int CAPTURE_WHEN_RECORD = 1014;
    static final int ZOOM_QUICK_CHOICE_TAG = 1006;
    static final int ZOOM_TRIGGER_MODE = 1012;
    static final int PAUSE_RECORDING_VIDEO = 1019;
    /**
     * Public, like the other PHOTO_PREVIEW constant further down, while most nearby 3000-range IDs
     * are package-private.
     */
    public static final int PHOTO_PREVIEW_SETTING = 3031;
    static final int CAMERA_START_TYPE_TIME = 1231;
    static final int CAMERA_MODE_SWITCH_TO_ANOTHER = 1230;
    /**
     * At 39 this is the smallest value among the ID constants.
     */
    static final int CAMERA_GIFMODE_CLICK = 39;
    static final int CAMERA_START_TIME = 1049;
    static final int CAMERA_FACE_APPEAR = 1050;
    static final int CAMERA_CHANGE_BEAUTY_LEVEL = 1081;
    static final int CAMERA_EXIT_BLACK_SCREEN = 1062;
    static final int CAMERA_SHOT_TO_SEE = 1263;
    static final int CAMERA_RAPID = 1255;
    static final int CAMERA_UNDERWATER_RECORDING = 1259;
    static final int CAMERA_UNDERWATER_SWITCHFACE = 1262;
    static final int CAMERA_UNDERWATER_START = 1258;
    static final int SMOOTH_ZOOM_USER_EVENT = 1261;
    static final int SUPER_SLOW_MOTION_DETECT_VIEW_POSITION = 1260;
    static final int COLLABORATE_MODE_STATUS = 1252;
    static final int COLLABORATE_MODE_RECOMMEND = 1253;
    static final int COLLABORATE_MODE_FACE_RECOMMEND = 3040;
    /**
     * The SMART_FOCUS constants form one consecutive run from 1091 to 1097, one value per line in
     * order.
     */
    static final int SMART_FOCUS_ENTER_COUNT = 1091;
    static final int SMART_FOCUS_FINISH_VIDEO_COUNT = 1092;
    static final int SMART_FOCUS_QUIT_METHOD = 1093;
    static final int SMART_FOCUS_MANUAL_QUIT_TIME = 1094;
    static final int SMART_FOCUS_AUTO_QUIT_TIME = 1095;
    static final int SMART_FOCUS_DO_NOT_RESET = 1096;
    static final int SMART_FOCUS_AUTO_REFOCUS = 1097;
    static final int CAMERA_ENTER_MODE = 1073;
    static final int CAMERA_UNDERWATER_EXIT_TIP_DURATION = 1233;
    static final int CAMERA_EXTERNAL_FLASH_STATE = 1257;
    static final int CAMERA_UNDERWATER_LONG_PRESS_EXIT = 1234;
    static final int CAMERA_UNDERWATER_DIALOG = 1232;
    static final int TAH_ENTRANCE_TYPE = 1256;
    static final int CAMERA_AR_RECORDING = 1248;
    static final int CAMERA_AND_HALL_STATE_BEFORE_SLIDE = 1249;
    static final int CAMERA_AND_HALLSTATE_AFTER_SLIDE = 1250;
    static final int ENTER_SUPER_SLOW_TO_CAPTURE_TIME = 1217;
    static final int ERROR_PROCESSOR_EVENT_ID = 3049;
    static final int CAPTURE_IGNORED_EVENT_ID = 3050;
    static final int RECORD_IGNORED_EVENT_ID = 3051;
    static final int UPDATE_LOCATION_INFO = 3054;
    static final int CAMERA_OVER_HOT_REDUCED_POWER_CONSUMPTION = 3055;
    static final int CAMERA_PROCESS_DURATION = 1511;
    static final int CAMERA_THUMB_TO_KILLED_DURATION = 1512;
    static final int CAMERA_STORY_ACTION_CLICKED = 1518;
    /**
     * The MIVOVIA and COSPLAY entries interleave by value: 101 and 103 here, and 102 on the line
     * after next.
     */
    static final int MIVOVIA_SELECT_EFFECT = 101;
    static final int MIVOVIA_SELECT_BGM = 103;
    static final int COSPLAY_SELECT_EFFECT = 102;
    /**
     * Its value, 10000, is larger than every other constant here except the one at the top of the
     * class.
     */
    static final int EVENT_ID_SUFFIX = 10000;
    static final int DELAY_MILLONS = 2000;
    /**
     * Public, and one above FINE_LOCATION_REQUEST (3041), which is declared further down.
     */
    public static final int FINE_LOCATION_REQUEST_RESULT = 3042;
    static final int CAMERA_COSPLAY_DELETE_MATERIAL = 1085;
    static final int CAMERA_COSPLAY_IMPORT_MATERIAL = 1083;
    static final int CAMERA_COSPLAY_MATERIAL_IMPORTED = 1084;
    static final int MODE_MUSIC_STATUS = 3035;
    static final int CAMERA_COSPLAY_CLEAR_EFFECT = 1087;
    static final int CAMERA_COSPLAY_MUTE_MUSIC = 1089;
    static final int CAMERA_COSPLAY_ENTER_TTPIC = 1088;
    static final int CAMERA_COSPLAY_NETWORK_REQUEST_NOT_FOUND = 1100;
    static final int VIDEO_RECORD_STOPPED = 1099;
    static final int CAMERA_COSPLAY_NETWORK_SERVER_FAILD = 1101;
    static final int CAMERA_COSPLAY_NETWORK_SUCCESS = 1103;
    /**
     * Public, unlike the 3000-range IDs declared near it.
     */
    public static final int STORY_MODE_SHORT_CUT_IN_VLOG_MODE = 3034;
    static final int CAMERA_COSPLAY_MATERIAL_DOWNLOAD = 1109;
    static final int CAMERA_SMART_ICON_APPEAR = 3043;
    static final int CAMERA_SMART_ICON_CLICKED = 3044;
    static final int CAMERA_COSPLAY_MATERIAL_INFO_PARSE_FAIL = 1104;
    static final int CAMERA_COSPLAY_NETWORK_UNAUTHENTICAL = 1102;
    static final int AUTO_WIDE_FOR_ORI_CHANGED = 1509;
    static final int AUTO_WIDE_FOR_THREE_PEOPLE = 1510;
    static final int CONTINUOUS_SINGLE_CAPTURE = 3057;
    static final int CLIP_PREVIEW_BACK = 3036;
    static final int CLIP_ADVANCE_SAVE = 3037;
    static final int MORE_MODE_DETAIL_CONTENT = 3001;
    static final int MORE_MODE_DETAIL_DOWNLOAD = 3002;
    static final int MORE_MODE_DETAIL_CONTENT_DOWNLOAD = 3003;
    static final int MORE_MODE_BACK = 3004;
    public static final int FINE_LOCATION_REQUEST = 3041;
    static final int INIT_INTERNAL_STORAGE_PATH_FAIL_EVENT_ID = 3052;
    static final int ENTER_TO_EXIT_MODEMATERIAL_TIME = 1246;
    static final int ALT_FOLD_SHOT_VIDEO_EVENT_ID = 3065;
    static final int ALT_FOLD_STATUS_ID = 3066;
    static final int CAMERA_AR3DANIMOJI_FACE_NOT_DEFECTED = 1247;
    static final int AI_VIDEO_EFFECT_MODE = 1235;
    public static final int PHOTO_PREVIEW_EXIT_TYPE = 3037;
    static final int FUNCTION_VALUE_CHANGED_EVENT_ID = 3061;
    static final int TREASURE_BOX_HIDE_SECOND_EVENT_ID = 3060;
    static final int CAMERA_DUAL_VIDEO_DOUBLE_TAP_SWITCH = 1266;
    static final int CAMERA_DUAL_VIDEO_MIC_DIRECTION = 3009;
    static final int CAMERA_ENTRANCE_FA_CARD = 3010;
    static final int CAMERA_TWO_PHASE_PROCESS_DURATION = 1541;
    static final int CAMERA_THERMAL_DATA = 3038;
    static final int LOW_MEMORY_BURST_EVENT_ID = 3053;
    static final int GALLERY_BACK_TIME_ID = 3067;
    static final int THEME_MANAGER_START = 1519;
    static final int PHOTO_GRADE_TAG = 3056;
    static final int CAMERA_OVER_HOT_EXIT_TYPE = 1540;
    static final int CAMERA_SHADOW_REMOVE_SUCCESS = 1499;
    static final int AI_TRACKING_SELECT_SUBJECT = 1513;
    static final int AI_TRACKING_UNSELECT_SUBJECT = 1514;
    static final int CAMERA_STORY_TEMPLATE_SELECT = 1500;
    static final int CAMERA_STORY_TEMPLATE_PLAY = 1501;
    static final int CAMERA_STORY_RECORDING_ABANDON = 1503;
    static final int CAMERA_STORY_REMAKE = 1504;
    static final int CAMERA_STORY_REMAKE_CHOICE = 1505;
    static final int CAMERA_STORY_VIDEO_PREVIEW = 1506;
    static final int CAMERA_STORY_CONFIRM = 1507;
    static final int CAMERA_MORE_MODE_MENU = 1222;
    static final int CAMERA_SETTING_PAGE = 1221;
    static final int CAMERA_STORY_CLEAR_CHOICE = 1508;
    /**
     * The public SMART_ASSISTANT IDs use 1211 to 1216 but are spread over later lines in the order
     * 1212, 1214, 1215, 1213, 1216. Look for all of them before adding to this range.
     */
    public static final int SMART_ASSISTANT_MODE_SUGGEST = 1211;
    /**
     * The public SMART_CAPTURE_MODE IDs are also spread out: 1226 here, then 1241, 1243, 1242 and
     * 1244 further down.
     */
    public static final int SMART_CAPTURE_MODE_SUGGEST = 1226;
    static final int SUPER_SLOW_MOTION_MODE_FOCUS_FROM_USER = 1219;
    /**
     * Holds 1000, a value that no ID constant in the class uses.
     */
    static final int TIME_UNIT = 1000;
    public static final int SMART_ASSISTANT_TAKEPIC = 1212;
    public static final int SMART_ASSISTANT_CLICK_ICON = 1214;
    /**
     * Unlike the public SMART_ASSISTANT IDs in the 1211 to 1216 run, these two are package-private
     * and use 1153 and 1154.
     */
    static final int SMART_ASSISTANT_GO_TO_WIDE_ANGLE = 1153;
    static final int SMART_ASSISTANT_GO_TO_NORMAL = 1154;
    static final int TELE_TRACK_ENTRY = 3019;
    public static final int SMART_ASSISTANT_SWITCH = 1215;
    static final int TELE_TRACK_SUCCESS = 3020;
    static final int SUPER_STABILIZER_CLICKED = 1524;
    static final int FOLD_DISPLAY_CHANGE = 1523;
    static final int REWRITE_FILE_WITH_CHECK = 3048;
    static final int CAMERA_MIVOVIA_SHARE = 1156;
    static final int TELE_TRACK_CLOSE = 3021;
    public static final int SMART_CAPTURE_MODE_MASTER_SCENE_RECOMMEND = 1241;
    static final int SUPER_CAMERA_SCENE = 1164;
    static final int CAMERA_GIF_GENERATE = 1155;
    static final int CAMERA_MIVOVIA_GOTO_DOUYIN = 1157;
    static final int TELE_TRACK_BACK = 3022;
    static final int CAMERA_MIVOVIA_PLAY_BACK = 1159;
    static final int CAMERA_MIVOVIA_PLAY_BACK_SAVE = 1160;
    public static final int SMART_ASSISTANT_EIXT_MODE = 1213;
    static final int TREASURE_BOX_STATUS_EVENT_ID = 3059;
    static final int ACCESS_CAMERA_PRIVACY_EVENT_ID = 3062;
    static final int CAMERA_MODE_CAPTURE_EVENT_ID = 3064;
    static final int SUPER_NIGHT_EXIT_FROM_USER = 1218;
    public static final int PREDICTION_DOT = 3069;
    static final int START_RECORD_MEM = 3058;
    public static final int SMART_CAPTURE_MODE_MASTER_MAGIC_SKY_EFFECT = 1243;
    static final int WATERMARK_PARAM_STATUS = 3070;
    static final int OVER_HOT_FLASH_STATUS = 3068;
    static final int WATERMARK_TIME_STATUS = 3071;
    static final int DJI_PLATFORM_CONNECTION_STATUS = 1517;
    static final int SUPER_NIGHT_STOP_CAPTURE_BY_USER = 1225;
    public static final int SMART_ASSISTANT_MODE_IDENTIFIED = 1216;
    public static final int SMART_CAPTURE_MODE_MASTER_SCENE_SELECTED = 1242;
    public static final int SMART_CAPTURE_MODE_SUGGEST_ARRAY = 1244;
    /**
     * Unlike the IDs above, these three public constants hold the small values 1, 2 and 4, which
     * no other constant in the class shares.
     */
    public static final int SMART_ASSISTANT_EIXT_MODE_TYPE_BUTTON = 1;
    public static final int SMART_ASSISTANT_EIXT_MODE_TYPE_BACK = 2;
    public static final int SMART_ASSISTANT_EIXT_MODE_TYPE_TIP_CLOSE_CLICK = 4;
    static final int CAMERA_MODE_TIP_CLICK = 1228;
    static final int CAMERA_MODE_SWITCHER_SLIDE = 1223;
    static final int CAMERA_MODE_SWITCHER_CLICK = 1224;
    static final int CAMERA_MODE_SWITCH_BACK_FRONT = 1240;
    static final int CAMERA_MODE_SWITCH_TO_MASTER_AI = 1229;
    static final int RECORDING_SWITCH_FACING = 3028;
    static final int REPORT_JPEG_TIMEOUT = 3084;
    /**
     * Another two-digit value, 76, placed at the end after the 3000-range entries.
     */
    static final int VIDEO_RECORDING_STATUS_TIME = 76;
    /**
     * The private constructor stops the class being instantiated from outside, since it only holds
     * constants.
     */
    private ReporterIDs() {
    }
}
