/*
 * Translates smart-suggest status integers from the camera into plugin mode class names, and
 * answers which kind of action a status carries. A status packs a scene or mode code in its low
 * byte and a composition-assistant code in bits 16 to 23. Queries mask out the part they need and
 * look it up in static maps built once in the static block. Portrait and night support are cached
 * by checkSmartAssistantSupported, and document-recognition support is computed lazily and cached,
 * so isSupportedStatus depends on that state.
 */
package com.huawei.camera2.utils;

import app.plugin.cache.ModeRegistry;
import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.plugin.core.Mode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SmartAssistantUtil {
    private static final String TAG = SmartAssistantUtil.class.getSimpleName();
    /**
     * Stay false until checkSmartAssistantSupported runs with non-null characteristics;
     * isSupportedStatus returns them directly for the portrait and night statuses.
     */
    private static boolean isPortraitModeSupported = false;
    private static boolean isNightModeSupported = false;

    public static final int DURATION_SUSTAINED = 300;
    public static final int DURATION_SUSTAINED_CHANGE_MODE = 300;
    public static final int DURATION_ANIMATION = 200;
    public static final int DURATION_EXIT_ANIMATION = 100;
    /**
     * Milliseconds that applyExitMode blocks the calling thread after sending its one-shot
     * request.
     */
    public static final int DELAY_FOR_REQUEST_BEFORE_RESTART_STREAM = 40;
    public static final double PREVIEW_RATIO_4_3 = 4.0/3;
    public static final double PREVIEW_RATIO_18_9 = 18.0/9;
    public static final float GROUP_DISTORTION_MARGIN_WIDTH = 0.1f;
    public static final float GROUP_DISTORTION_MARGIN_HEIGHT = 0.085f;
    public static final float GROUP_DISTORTION_MARGIN_HEIGHT_18_9 = 0.18f;
    /**
     * Bit tests: V1 set in the taboo-icons config hides the dog status and V2 hides the cat
     * status; V2 set in the camera's smart-suggest byte enables the assistant.
     */
    public static final byte SUPPORTED_MASK_V1 = 1;
    public static final byte SUPPORTED_MASK_V2 = 2;

    public static final int HUAWEI_SMART_SUGGEST_MODE_PORTRAIT = 1;
    public static final int HUAWEI_SMART_SUGGEST_MODE_NIGHT = 2;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MACRO = 3;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FOOD = 7;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SUNSET = 8;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FIREWORKS = 9;
    public static final int HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO = 10;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SILKYWATER = 11;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SAND = 12;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SKY = 13;
    public static final int HUAWEI_SMART_SUGGEST_MODE_FLOWER = 14;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PLANT = 15;
    public static final int HUAWEI_SMART_SUGGEST_MODE_SNOW = 16;
    public static final int HUAWEI_SMART_SUGGEST_MODE_DOCUMENT = 17;
    public static final int HUAWEI_SMART_SUGGEST_MODE_STAGE = 18;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAT = 19;
    public static final int HUAWEI_SMART_SUGGEST_MODE_DOG = 20;
    public static final int HUAWEI_SMART_SUGGEST_MODE_NATURE = 21;
    public static final int HUAWEI_SMART_SUGGEST_MODE_LEAVES = 22;
    public static final int HUAWEI_SMART_SUGGEST_MODE_TEXT = 23;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CLOUDS = 25;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CLASSIC_BUILDING = 26;
    public static final int HUAWEI_SMART_SUGGEST_MODE_PANDA = 27;
    public static final int HUAWEI_SMART_SUGGEST_MODE_CAR = 28;
    public static final int HUAWEI_SMART_SUGGEST_MODE_BICYCLE = 29;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MOUNTAIN = 32;
    public static final int HUAWEI_SMART_SUGGEST_MODE_ORNAMENTAL_FISH = 33;
    public static final int HUAWEI_SMART_SUGGEST_MODE_MOON = 115;
    public static final int HUAWEI_SMART_SUGGEST_MODE_TELE_MACRO = 116;
    public static final int HUAWEI_SMART_SUGGEST_MODE_BEAUTY = 117;
    /**
     * Assistant codes sit in bits 16 to 23, so one status can carry an assistant code and a
     * low-byte scene code together; 0x00040003, for example, holds wide-angle auto switch plus
     * macro.
     */
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK = 0x00FF0000;
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_HORIZON = 0x00010000;
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_SUGGEST = 0x00030000;
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_AUTO_SWITCH = 0x00040000;
    public static final int HUAWEI_COMPOSITION_ASSISTANT_MODE_MACRO_TOO_CLOSE = 0x00020000;

    /**
     * Low byte of a status holds the scene or mode code, and zero there means no suggestion.
     */
    public static final int HUAWEI_SMART_SUGGEST_MODE_MASK = 0x000000FF;
    public static final int HUAWEI_SMART_SUGGEST_DISABLED = 0x0000;

    private static List<String> smartModeList = new ArrayList<>();
    /**
     * Holds the union of the mode and function maps, including key 0, so any status whose low byte
     * is 0 matches it; callers that must ignore that case test for zero first.
     */
    private static Map<Integer, String> actionNameToModeNameMap = new HashMap<>();
    private static Map<Integer, String> modeActionToModeNameMap = new HashMap<>();
    private static Map<Integer, String> functionActionToModeNameMap = new HashMap<>();
    private static Map<Integer, String> assistActionToModeNameMap = new HashMap<>();

    /**
     * Null until isSupportedDocRecog first runs, then the cached answer; read and written only
     * under the class lock.
     */
    private static Boolean isSupportedDocRecog = null;

    private SmartAssistantUtil() {
    }

    static {

        // Mode actions are the low-byte codes that lead to a different plugin mode. Key 0 maps to
        // PhotoMode, so a zero low byte counts as a mode action wherever this map is consulted
        // without a zero check.
        modeActionToModeNameMap.put(0, "com.huawei.camera2.mode.photo.PhotoMode");
        modeActionToModeNameMap.put(1, "com.huawei.camera2.mode.beauty.SmartBeautyMode");
        modeActionToModeNameMap.put(2, "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode");

        functionActionToModeNameMap = new HashMap<>();

        // Function actions are scene codes that all stay in PhotoMode. The portrait, night and
        // document codes are not listed, so isFunctionActionStatus is false for them.
        Log functionLog = Log.begin(TAG, "SmartAssistantUtil static init1");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_SKY, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_PLANT, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_SAND, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_FIREWORKS, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_SNOW, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_FOOD, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_SUNSET, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_GROUPPHOTO, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_NATURE, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_TEXT, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_STAGE, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_CAT, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_DOG, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_MACRO, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_TELE_MACRO, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_SILKYWATER, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_FLOWER, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_ORNAMENTAL_FISH, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_PANDA, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_CAR, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_BICYCLE, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_CLASSIC_BUILDING, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_MOUNTAIN, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_CLOUDS, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_MOON, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_LEAVES, "com.huawei.camera2.mode.photo.PhotoMode");
        functionActionToModeNameMap.put(HUAWEI_SMART_SUGGEST_MODE_BEAUTY, "com.huawei.camera2.mode.photo.PhotoMode");
        functionLog.end();

        // Keyed by the masked bits 16 to 23 rather than the low byte, and looked up separately
        // from the merged map.
        assistActionToModeNameMap = new HashMap<>();
        Log assistLog = Log.begin(TAG, "SmartAssistantUtil static init2");
        assistActionToModeNameMap.put(HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_AUTO_SWITCH, "com.huawei.camera2.mode.photo.PhotoMode");
        assistActionToModeNameMap.put(HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_SUGGEST, "com.huawei.camera2.mode.photo.PhotoMode");
        assistLog.end();

        actionNameToModeNameMap = new HashMap<>();
        // The mode keys 0, 1 and 2 do not occur among the function keys, so neither putAll
        // overwrites the other and the union is exact.
        actionNameToModeNameMap.putAll(modeActionToModeNameMap);
        actionNameToModeNameMap.putAll(functionActionToModeNameMap);
        // Lists only the two non-Photo mode-action targets; getSmartModeList hands out this same
        // list object.
        smartModeList = new ArrayList<String>();
        Log modeListLog = Log.begin(TAG, "SmartAssistantUtil static init3");
        smartModeList.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        smartModeList.add("com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode");
        modeListLog.end();
    }

    /**
     * Tries the low byte in the merged map, then bits 16 to 23 in the assistant map, and otherwise
     * falls back to PhotoMode. Example: 0x00000002 gives SmartZalnoRiaMode; 0x00030005 misses on
     * low byte 5, then hits the wide-angle-suggest code and gives PhotoMode; 0x00030000 already
     * stops at key 0.
     */
    public static String actionStatusToModeName(int status) {
        int modeActionMask = status & HUAWEI_SMART_SUGGEST_MODE_MASK;
        int wideAngleActionMask = status & HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK;
        return actionNameToModeNameMap.containsKey(modeActionMask)
                ? actionNameToModeNameMap.get(modeActionMask) :
                (assistActionToModeNameMap.containsKey(wideAngleActionMask) ? assistActionToModeNameMap.get(wideAngleActionMask) : "com.huawei.camera2.mode.photo.PhotoMode");
    }

    /**
     * Inverse of statusToActionName: an empty name gives 0 (disabled), and anything else goes
     * through SecurityUtil.parseInt.
     */
    public static int actionNameToStatus(String actionName) {
        if (StringUtil.isEmptyString(actionName)) {
            return HUAWEI_SMART_SUGGEST_DISABLED;
        }
        return SecurityUtil.parseInt(actionName);
    }

    /**
     * Plain decimal text of the whole status, e.g. 0x00030000 becomes 196608.
     */
    public static String statusToActionName(int mode) {
        return String.valueOf(mode);
    }

    /**
     * True if the low byte of either status is a non-zero mode-action code, that is, when entering
     * or leaving SmartBeautyMode or SmartZalnoRiaMode. The zero checks stop key 0 (PhotoMode) from
     * counting. Example: old 0x01 and new 0x0D gives true because the old code 1 is a mode action.
     */
    public static boolean needChangeMode(int oldStatus, int newStatus) {
        int newModeActionMask = newStatus & HUAWEI_SMART_SUGGEST_MODE_MASK;
        if (newModeActionMask != HUAWEI_SMART_SUGGEST_DISABLED && modeActionToModeNameMap.containsKey(newModeActionMask)) {
            return true;
        }
        int oldModeActionMask = oldStatus & HUAWEI_SMART_SUGGEST_MODE_MASK;
        return oldModeActionMask != HUAWEI_SMART_SUGGEST_DISABLED && modeActionToModeNameMap.containsKey(oldModeActionMask);
    }

    /**
     * Unlike needChangeMode, this does not exclude zero, so any status whose low byte is 0,
     * including the disabled value 0, returns true.
     */
    public static boolean isModeActionStatus(int status) {
        int modeActionMask = status & HUAWEI_SMART_SUGGEST_MODE_MASK;
        if (modeActionToModeNameMap.containsKey(modeActionMask)) {
            return true;
        }
        return false;
    }

    /**
     * Only the exact value 0 counts; a status carrying just assistant bits is not disabled.
     */
    public static boolean isDisabledActionStatus(int status) {
        if (status == 0) {
            return true;
        }
        return false;
    }

    /**
     * Matches by value, so PhotoMode returns true because key 0 maps to it.
     */
    public static boolean isModeActionName(String modeName) {
        if (modeActionToModeNameMap.containsValue(modeName)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the low byte only; 0, 1, 2 and the document code return false.
     */
    public static boolean isFunctionActionStatus(int actionStatus) {
        int actionMask = actionStatus & HUAWEI_SMART_SUGGEST_MODE_MASK;
        if (functionActionToModeNameMap.containsKey(actionMask)) {
            return true;
        }
        return false;
    }

    /**
     * Only the two wide-angle codes are keys here, so the horizon and macro-too-close assistant
     * codes return false.
     */
    public static boolean isAssistActionStatus(int actionStatus) {
        int actionMask = actionStatus & HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK;
        if (assistActionToModeNameMap.containsKey(actionMask)) {
            return true;
        }
        return false;
    }

    /**
     * Is wide angle Action ?
     *
     * @param actionStatus smart init status
     * @return true if the status is a macro or wide angle action, else false
     */
    public static boolean isWideAngleAction(int actionStatus) {
        int modeActionStatus = actionStatus & HUAWEI_SMART_SUGGEST_MODE_MASK;
        int assistActionStatus = actionStatus & HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK;
        return modeActionStatus == HUAWEI_SMART_SUGGEST_MODE_MACRO
                || (assistActionStatus == HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_AUTO_SWITCH
                || assistActionStatus == HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_SUGGEST);
    }

    /**
     * Expects bits 16 to 23 already masked out of the status; a full status that also has low-byte
     * bits, such as 0x00030001, never matches.
     */
    public static boolean isWideAngleMode(int assistActionStatus) {
         return assistActionStatus == HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_AUTO_SWITCH
                || assistActionStatus == HUAWEI_COMPOSITION_ASSISTANT_MODE_WIDE_ANGLE_SUGGEST;
    }

    /**
     * True for a wide-angle assistant status whose low byte has no mode action, meaning 0 or a
     * function code. Example: 0x0003000D qualifies, while 0x00030001 does not because 1 is a mode
     * action.
     */
    public static boolean isGeneralTypeAssistActionStatus(int actionStatus) {
        int actionMask = actionStatus & HUAWEI_SMART_SUGGEST_MODE_MASK;
        return isAssistActionStatus(actionStatus) && (actionMask == 0 || !modeActionToModeNameMap.containsKey(actionMask));
    }

    /**
     * Compares the whole value, so the document code combined with any assistant bits does not
     * match.
     */
    public static boolean isSpecialModeDoNotShow(int huaweiModeStatus) {
        if (huaweiModeStatus == HUAWEI_SMART_SUGGEST_MODE_DOCUMENT) {
            return true;
        }
        return false;
    }

    /**
     * False for PhotoMode even though it is a map value; among the current map values, only
     * SmartBeautyMode and SmartZalnoRiaMode give true.
     */
    public static boolean isSmartSuggestMode(String modeName) {
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) {
            return false;
        }
        if(containsMode(modeName)) {
            return true;
        }
        return false;
    }

    /**
     * Looks only in the mode map; with null and PhotoMode excluded, only the two smart mode names
     * give true.
     */
    public static boolean isSmartModeNeedToJumpInto(String modeName) {
        if (modeName == null) {
            return false;
        }
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) {
            return false;
        }
        if(modeActionToModeNameMap.containsValue(modeName)) {
            return true;
        }
        return false;
    }

    /**
     * The zero test must come first because key 0 in the merged map would otherwise make a
     * disabled status count as smart. A status with low byte 0 and any other bits set, such as
     * 0x00010000, still returns true through that key before the assistant map is reached.
     */
    public static boolean isSmartActionStatus(int actionStatus) {
        if (isDisabledActionStatus(actionStatus)) {
            return false;
        }

        int modeActionMask = actionStatus & HUAWEI_SMART_SUGGEST_MODE_MASK;
        int assistActionMask = actionStatus & HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK;
        if(actionNameToModeNameMap.containsKey(modeActionMask)) {
            return true;
        }
        if (assistActionToModeNameMap.containsKey(assistActionMask)) {
            return true;
        }
        return false;
    }

    public static boolean containsMode(String modeName) {
        return actionNameToModeNameMap.containsValue(modeName) || assistActionToModeNameMap.containsValue(modeName);
    }

    public static List<String> getSmartModeList() {
        return smartModeList;
    }

    /**
     * Returns early when status is false, when mode is null or when the exit value is 0. Otherwise
     * it sends a single capture that carries the exit value, then clears the key so later preview
     * requests omit it.
     */
    public static void applyExitMode(Mode mode, boolean status, int exitSmartModeValue) {
        if (!status) {
            return;
        }
        if (mode == null) {
            return;
        }
        Random random = new SecureRandom();
        if (exitSmartModeValue == 0) return;
        int randomInt = random.nextInt();
        // The second element is a fresh random int, so repeated calls with the same exit value
        // still produce differing arrays.
        int[] exitSmartModeValues = new int[]{exitSmartModeValue, randomInt};
        Log.debug(TAG, "applyRequest key = " + Key.SMART_SUGGEST_EXIT_MODE + ", value = " + exitSmartModeValue + ", randomInt = " + randomInt);
        mode.getPreviewFlow().setParameter(Key.SMART_SUGGEST_EXIT_MODE, exitSmartModeValues);
        mode.getPreviewFlow().capture(null);
        mode.getPreviewFlow().setParameter(Key.SMART_SUGGEST_EXIT_MODE, null);
        // Blocks the calling thread for the fixed delay; an interrupt ends the wait early and is
        // only logged.
        try {
            Thread.sleep(DELAY_FOR_REQUEST_BEFORE_RESTART_STREAM);
        } catch (InterruptedException e) {
            Log.debug(TAG, "InterruptedException Message = " + e.getMessage());
        }
    }

    /**
     * Looks up the exact value in the mode map only, so assistant bits must be stripped first; any
     * code other than 0, 1 or 2 gives null.
     */
    public static String getModeNameByStatus(int modeStatus) {
        String modeName = modeActionToModeNameMap.get(modeStatus);
        Log.debug(TAG, "getModeNameByStatus, status: " + modeStatus + ", modeName: " + modeName);
        return modeName;
    }

    /**
     * The exact-value checks come first: portrait and night return the cached flags, dog and cat
     * test the taboo-icons config, and document uses the cached doc-recognition result. They
     * compare statusId itself, so night combined with assistant bits (0x00030002) skips them, and
     * it returns true through key 2 of the merged map.
     */
    public static boolean isSupportedStatus(int statusId, boolean handleWideAngleTitleHide) {
        int actionMask = statusId & HUAWEI_SMART_SUGGEST_MODE_MASK;
        int assistActionMask = statusId & HUAWEI_COMPOSITION_ASSISTANT_MODE_MASK;

        if (statusId == HUAWEI_SMART_SUGGEST_MODE_PORTRAIT) {
            return isPortraitModeSupported;
        }
        if(statusId == HUAWEI_SMART_SUGGEST_MODE_NIGHT) {
            return isNightModeSupported;
        }
        if (statusId == HUAWEI_SMART_SUGGEST_MODE_DOG) {
            // A config value of 3 has both bits set and hides dog and cat, 2 hides only cat, and 0
            // shows both.
            return (CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & SUPPORTED_MASK_V1) != SUPPORTED_MASK_V1;
        }
        if (statusId == HUAWEI_SMART_SUGGEST_MODE_CAT) {
            return (CustomConfigurationUtil.getTabooIconsConfig(AppUtil.getContext()) & SUPPORTED_MASK_V2) != SUPPORTED_MASK_V2;
        }
        if (statusId == HUAWEI_SMART_SUGGEST_MODE_DOCUMENT) {
            return isSupportedDocRecog();
        }
        // A bare wide-angle status (low byte 0) is hidden when the caller asks for it; otherwise
        // it would return true through key 0 on the next check.
        if (isWideAngleMode(assistActionMask) && actionMask == HUAWEI_SMART_SUGGEST_DISABLED && handleWideAngleTitleHide) {
            return false;
        }
        if (actionNameToModeNameMap.containsKey(actionMask)) {
            return true;
        }
        if (assistActionToModeNameMap.containsKey(assistActionMask)) {
            return true;
        }
        return false;
    }

    /**
     * Needs both the configuration switch and bit V2 in the camera's smart-suggest byte, and a
     * missing byte means unsupported. Example: byte 3 gives 3 & 2 = 2, so enabled; byte 1 gives 0,
     * so disabled.
     */
    public static boolean isSupportedSmartAssistant(SilentCameraCharacteristics silentCameraCharacteristics) {
        if (silentCameraCharacteristics == null) {
            return false;
        }
        boolean isSupported = CustomConfigurationUtilHelper.isSupportedSmartAssistant();
        Byte isHiAiSupported = silentCameraCharacteristics.get(CameraCapabilityKeys.smartSuggestSupported);
        boolean isHiAiEnable = (isHiAiSupported != null) && (isHiAiSupported & SUPPORTED_MASK_V2) != 0;
        return isSupported && isHiAiEnable;
    }

    /**
     * Null characteristics leave the earlier flags unchanged.
     */
    public static void checkSmartAssistantSupported(SilentCameraCharacteristics silentCameraCharacteristics) {
        if (silentCameraCharacteristics == null) {
            return;
        }
        isPortraitModeSupported = CameraUtil.isCameraPortraitModeSupported(silentCameraCharacteristics);
        isNightModeSupported = CustomConfigurationUtil.isSupportedSupperNight();
    }

    /**
     * Computed once under the class lock and cached in isSupportedDocRecog; later calls return the
     * cache without checking again. The result is false if the DocumentRecognitionMode split is
     * not registered, on small-memory or high-pixel devices, or when isEmuiLite holds and
     * isDocRecogSupported does not.
     */
    public static boolean isSupportedDocRecog() {
        synchronized (SmartAssistantUtil.class) {
            if (isSupportedDocRecog == null) {
                Log log = Log.begin(TAG, "isSupportedDocRecog");
                boolean hasAddedDocRecogResource = ModeRegistry.isSplitNameSupported("DocumentRecognitionMode");
                if (!hasAddedDocRecogResource) {
                    isSupportedDocRecog = false;
                    log.end();
                    return false;
                }
                boolean isSmallMemory = Util.isSmallMemoryFeature() || (CustomConfigurationUtil.isHighPixels());
                if (isSmallMemory) {
                    isSupportedDocRecog = false;
                    log.end();
                    return false;
                }
                if (CustomConfigurationUtil.isEmuiLite() && !CustomConfigurationUtil.isDocRecogSupported()) {
                    isSupportedDocRecog = false;
                    log.end();
                    return false;
                }
                isSupportedDocRecog = true;
                log.end();
                return true;
            } else {
                return isSupportedDocRecog;
            }
        }
    }
}
