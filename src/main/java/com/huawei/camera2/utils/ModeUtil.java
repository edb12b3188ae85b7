/*
 * Classifies camera modes by their full class names and answers mode-related capability questions,
 * mostly by comparing a name against fixed strings or against static tables. The static
 * initializer fills those tables once. They are a mode set for the BALI collaboration check, lists
 * and pair lists that isForceCreateSession scans through isMatchPair, a map joining each IxdeZo
 * picture-in-picture mode to its swapped partner, and the video mode sets used for record face
 * switching and mirroring. Several checks first resolve the current ModeEnvironment through
 * getFunctionEnvironment. Others combine the name tests with device capability queries from
 * CameraUtil, CameraUtilHelper and CustUtil and with persisted preferences. Many predicates are
 * built from one another: the IxdeZo family is composed from its split-screen and
 * picture-in-picture groups, and the record switch face checks all return false once a
 * DynamicModeGroup is given.
 */
package com.huawei.camera2.utils;

import belmetra.ImmersionLogger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.constraintlayout.solver.MessageJoin;

import camera.filter.MirrorModeMatcher;
import camera.filter.RecordFaceModeMatcher;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.mode2.ModeEnvironment;

import app.plugin.cache.ModeRegistry;

import app.mode3.ModePluginWrap;

/**
 * Holds only static members; in this class only the static initializer adds entries to the lists,
 * sets and map, and no method here removes any.
 */
public class ModeUtil {
    private static final String EMPTY = "";
    /**
     * Modes accepted by isBaliCollaborationSupportMode, which also requires a non-front camera;
     * made unmodifiable in the static initializer.
     */
    private static final Set<String> BALI_COLLABORATION_SUPPORT_MODE_SET;
    private static final String TAG = ModeUtil.class.getSimpleName();
    /**
     * Mode class names that isTailorMode reports as tailored whatever the configuration or device.
     */
    private static final String[] REDUCE_MODE_PLUGIN = new String[]{"com.huawei.camera2.mode.objectrecognition.ObjectRecognitionMode"};
    private static List<String> arModesList;
    /**
     * Scanned by isForceCreateSession with the current-mode comparison inverted, so an entry
     * matches when the current mode differs from its first element and the target equals its
     * second.
     */
    private static List<Pair> createSessionAntiCurrentModeList;
    /**
     * Scanned with the target comparison inverted: an entry matches when the current mode equals
     * its first element and the target differs from its second.
     */
    private static List<Pair> createSessionAntiTargetModeList;
    /**
     * Any switch away from one of these current modes forces a new session, provided a target is
     * given.
     */
    private static List<String> createSessionCurrentModeList;
    /**
     * Exact (current, target) transitions that force a new session; several appear in both
     * directions, such as AperturePhotoMode to ApertureWhiteBlackMode and back.
     */
    private static List<Pair> createSessionPairList;
    /**
     * Any switch into one of these targets forces a new session, whatever the current mode.
     */
    private static List<String> createSessionTargetModeList;
    private static List<String> highFrequencyModeList;
    /**
     * Symmetric lookup: each picture-in-picture mode maps to its swap variant and each swap
     * variant maps back, so applying getSwitchedModeForPicInPic twice returns the original name.
     */
    private static Map<String, String> createPicInPicSwitchModesMap;
    /**
     * Video modes tested by isVideoSupportRecordSwitchFace through a RecordFaceModeMatcher.
     */
    private static Set<String> recordSwitchFaceSupportedModes;
    /**
     * Video modes tested by isVideoSupportSwitchMirror through a MirrorModeMatcher; both entries
     * of the face-switch set plus three more modes.
     */
    private static Set<String> recordSwitchMirrorSupportedModes;

    static {
        // Copies the names into a set and fails class initialization on a null or repeated entry:
        // requireNonNull throws for null, and set.add returning false throws
        // IllegalArgumentException, which surfaces as ExceptionInInitializerError on first use of
        // ModeUtil.
        int index = 0;
        String[] bali_collaboration_mode = new String[]{
                "com.huawei.camera2.mode.beauty.BeautyMode",
                "com.huawei.camera2.mode.photo.PhotoMode",
                "com.huawei.camera2.mode.video.VideoMode"};
        // Must equal the array's size: a smaller value silently drops the trailing names, a larger
        // one throws ArrayIndexOutOfBoundsException during initialization.
        int length = 3;
        Set<String> set = new HashSet(length);
        while (index < length) {
            String item = bali_collaboration_mode[index];
            Objects.requireNonNull(item);
            if (set.add(item)) {
                index++;
            } else {
                throw new IllegalArgumentException(MessageJoin.concat("duplicate element: ", item));
            }
        }
        BALI_COLLABORATION_SUPPORT_MODE_SET = Collections.unmodifiableSet(set);
        arModesList = new ArrayList(10);
        createSessionAntiCurrentModeList = new ArrayList(10);
        createSessionAntiTargetModeList = new ArrayList(10);
        createSessionCurrentModeList = new ArrayList(10);
        createSessionTargetModeList = new ArrayList(10);
        highFrequencyModeList = new ArrayList(10);
        createSessionPairList = new ArrayList(10);
        createPicInPicSwitchModesMap = new HashMap<>(30);
        recordSwitchFaceSupportedModes = new HashSet(
                Arrays.asList("com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.video.VlogToolVideo"));
        recordSwitchMirrorSupportedModes = new HashSet(Arrays.asList(
                "com.huawei.camera2.mode.video.VideoMode", "com.huawei.camera2.mode.video.VlogToolVideo",
                "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode", "com.huawei.camera2.mode.story.StoryMode",
                "com.huawei.camera2.mode.velsalia.VelsaLiaMode"));
        // Registered in both directions so a swap can be undone; each of the six modes is a key
        // here.
        createPicInPicSwitchModesMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode");
        createPicInPicSwitchModesMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
        createPicInPicSwitchModesMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode");
        createPicInPicSwitchModesMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode");
        createPicInPicSwitchModesMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode");
        createPicInPicSwitchModesMap.put("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode",
                "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode");
        // isMatchPair reads entries of this list as (current, target) with no inversion, so both
        // names must match exactly for an entry to count.
        ImmersionLogger.addPair("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beauty.BeautyMode",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beauty.SmartBeautyMode",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                "com.huawei.camera2.mode.beauty.BeautyMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beauty.BeautyMode",
                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beauty.SmartBeautyMode",
                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                "com.huawei.camera2.mode.beauty.BeautyMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                createSessionPairList);
        // Transitions are one-way unless listed again reversed: PhotoMode to ProPhotoMode and back
        // are both present, but StickerMode to PhotoMode is not matched by the PhotoMode to
        // StickerMode entry.
        ImmersionLogger.addPair("com.huawei.camera2.mode.photo.PhotoMode",
                "com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.photo.PhotoMode",
                "com.huawei.camera2.mode.sticker.StickerMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.prophoto.ProPhotoMode",
                "com.huawei.camera2.mode.photo.PhotoMode",
                createSessionPairList);
        ImmersionLogger.addPair("com.huawei.camera2.mode.photo.PhotoMode",
                "com.huawei.camera2.mode.prophoto.ProPhotoMode",
                createSessionPairList);
        // "null" stands for a missing current mode, matching isForceCreateSession
        ImmersionLogger.addPair("null",
                "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode",
                createSessionAntiCurrentModeList);
        ImmersionLogger.addPair("null",
                "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode",
                createSessionAntiCurrentModeList);
        ImmersionLogger.addPair("null",
                "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode",
                createSessionAntiCurrentModeList);
        ImmersionLogger.addPair("null",
                "com.huawei.camera2.mode.beauty.BeautyMode",
                createSessionAntiCurrentModeList);
        ImmersionLogger.addPair("null",
                "com.huawei.camera2.mode.beauty.SmartBeautyMode",
                createSessionAntiCurrentModeList);
        ImmersionLogger.addPair("null",
                "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode",
                createSessionAntiCurrentModeList);
        // With the inverted current comparison this entry matches any switch into WhiteBlackMode
        // from a mode other than BurstMode, including a missing current mode passed as "null".
        ImmersionLogger.addPair("com.huawei.camera2.mode.burst.BurstMode",
                "com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                createSessionAntiCurrentModeList);
        // With the inverted target comparison this entry matches a switch out of WhiteBlackMode
        // into any mode except BurstMode.
        ImmersionLogger.addPair("com.huawei.camera2.mode.whiteblack.WhiteBlackMode",
                "com.huawei.camera2.mode.burst.BurstMode",
                createSessionAntiTargetModeList);
        // Checked before any pair list, so leaving one of these modes forces a session even for
        // transitions that no pair entry covers.
        createSessionCurrentModeList.add("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode");
        createSessionCurrentModeList.add("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode");
        createSessionCurrentModeList.add("com.huawei.camera2.mode.beauty.BeautyMode");
        createSessionCurrentModeList.add("com.huawei.camera2.mode.beauty.SmartBeautyMode");
        createSessionCurrentModeList.add("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode");
        createSessionCurrentModeList.add("com.huawei.camera2.mode.supermacro.SuperMacroMode");
        createSessionTargetModeList.add("com.huawei.camera2.mode.supermacro.SuperMacroMode");
        createSessionTargetModeList.add("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode");
        createSessionTargetModeList.add("com.huawei.camera2.mode.round.RoundPortraitMode");
        createSessionTargetModeList.add("com.huawei.camera2.mode.round.RoundPhotoMode");
        createSessionTargetModeList.add("com.huawei.camera2.mode.round.RoundVideoMode");
        // Consulted by isHighFrequencyMode and, through it, by isHighFrequencyModeWithFold.
        highFrequencyModeList.add("com.huawei.camera2.mode.photo.PhotoMode");
        highFrequencyModeList.add("com.huawei.camera2.mode.video.VideoMode");
        highFrequencyModeList.add("com.huawei.camera2.mode.beauty.BeautyMode");
    }

    /**
     * Public entry to the mirror match; the comparison ignores case, also needs front mirroring
     * for all video on the device, and mode must not be null.
     */
    public static boolean isSwitchMirrorModeMatch(String modeName, String mode) {
        return lambdaVideoSupportSwitchMirror(modeName, mode);
    }

    /**
     * Public entry to the face-switch match; the comparison ignores case, also needs record face
     * switching on the device, and mode must not be null.
     */
    public static boolean isRecordSwitchFaceModeMatch(String modeName, String mode) {
        return lambdaVideoSupportRecordSwitchFace(modeName, mode);
    }

    /**
     * Returns an environment only when it also carries a mode configuration, so callers may call
     * getModeConfiguration on the result without another null check; a null context, missing
     * camera environment or missing ModeEnvironment each give null.
     */
    public static ModeEnvironment getFunctionEnvironment(Context context) {
        if (context == null) {
            return null;
        }
        if (ActivityUtil.getCameraEnvironment(context) != null) {
            ModeEnvironment environment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
            if (environment == null || environment.getModeConfiguration() == null) {
                return null;
            }
            return environment;
        }
        return null;
    }

    /**
     * Returns EMPTY rather than null when no usable environment exists, so callers can call equals
     * on the result; a present environment's name is passed through unchanged.
     */
    public static String getCurrentMode(Context context) {
        if (Objects.isNull(context)) {
            return EMPTY;
        }
        ModeEnvironment environment = getFunctionEnvironment(context);
        if (environment == null) {
            return EMPTY;
        }
        return environment.getModeName();
    }

    /**
     * Walks wrapper, plugin, configuration and mode configuration in that order and stops at the
     * first null with a warning naming the missing link, returning null; a found name is logged
     * before being returned.
     */
    public static String getModeName(ModePluginWrap mode) {
        if (mode == null) {
            Log.warn(TAG, "getModeName, mode is null");
            return null;
        }
        ModePlugin plugin = mode.getModePlugin();
        if (plugin == null) {
            Log.warn(TAG, "getModeName, plugin is null");
            return null;
        }
        Configuration configuration = plugin.getConfiguration();
        if (configuration == null) {
            Log.warn(TAG, "getModeName, configuration is null");
            return null;
        }
        ModeConfiguration modeConfiguration = configuration.getModeConfiguration();
        if (modeConfiguration == null) {
            Log.warn(TAG, "getModeName, modeConfiguration is null");
            return null;
        }
        String modeName = modeConfiguration.getName();
        ZoomTypeAdapter.logConcatenated("getModeName, modeName:", modeName, TAG);
        return modeName;
    }

    /**
     * Returns null for a null or empty name and for any name outside the six picture-in-picture
     * modes in the map, e.g. WBIxdeZoPicInPicBackMode gives WBIxdeZoPicInPicSwapBackMode, while
     * WBIxdeZoMode gives null.
     */
    public static String getSwitchedModeForPicInPic(String modeName) {
        if (TextUtils.isEmpty(modeName)) {
            Log.warn(TAG, "getSwitchedModeForPicInPic, modeName is empty");
            return null;
        }
        return createPicInPicSwitchModesMap.get(modeName);
    }

    /**
     * True only for an Activity context whose camera entry type is 1, 2 or 4; any other context
     * type returns false without asking ActivityUtil.
     */
    public static boolean is3rdCamera(Context context) {
        boolean isKeyguard = false;
        if (Objects.isNull(context)) {
            return false;
        }
        if (context instanceof Activity) {
            int type = ActivityUtil.getCameraEntryType((Activity) context);
            if (type == 4 || type == 2 || type == 1) {
                isKeyguard = true;
            } else {
                isKeyguard = false;
            }
        }
        return isKeyguard;
    }

    /**
     * Exact, case-sensitive comparison; a null name gives false, as in the other string predicates
     * here that use equals on the constant.
     */
    public static boolean isApertureRelatedMode(String modeName) {
        return "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(modeName)
                || "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(modeName);
    }

    public static boolean isAutoWideModeSupport(String mode) {
        return "com.huawei.camera2.mode.photo.PhotoMode".equals(mode)
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(mode)
                || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(mode);
    }

    public static boolean isBackPanoramaMode(Mode mode) {
        return mode != null
                && "com.huawei.camera2.mode.panorama.back.BackPanoramaMode".equals(mode.getModeName());
    }

    public static boolean isBalSecondDisplayMode(String modeName) {
        return "com.huawei.camera2.mode.round.RoundPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(modeName);
    }

    /**
     * True only for a mode in BALI_COLLABORATION_SUPPORT_MODE_SET on a non-front camera; e.g.
     * PhotoMode on the front camera, or any mode without an environment, gives false.
     */
    public static boolean isBaliCollaborationSupportMode(Context context) {
        ModeEnvironment environment = getFunctionEnvironment(context);
        if (environment == null) {
            return false;
        }
        String moduleName = environment.getModeName();
        if (BALI_COLLABORATION_SUPPORT_MODE_SET.contains(moduleName) && !environment.isFrontCamera()) {
            return true;
        }
        return false;
    }

    public static boolean isBeautyRelatedMode(String modeName) {
        return "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(modeName)
                || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(modeName);
    }

    public static boolean isCollaborateMode(String modeName) {
        Log.debug(TAG, "isCollaborateMode = {}", modeName);
        return "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.video.VideoMode".equals(modeName)
                || "com.huawei.camera2.mode.zalnoria.SmartZalnoRiaMode".equals(modeName)
                || "com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(modeName)
                || "com.huawei.camera2.mode.burst.BurstMode".equals(modeName)
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName);
    }

    /**
     * The environment's mode configuration must be non-null or getModeType throws
     * NullPointerException; environments from getFunctionEnvironment meet this. Video capture
     * modes and LivePhotoMode are excluded.
     */
    public static boolean isCustomWatermarkSupported(@NonNull FunctionEnvironmentInterface environment) {
        ModeConfiguration config = environment.getModeConfiguration();
        return config.getModeType() != ModeType.VIDEO_CAPTURE
                && !"com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(environment.getModeName());
    }

    /**
     * Checks run in a fixed order and the first hit returns true; a null target yields false even
     * for a current mode in createSessionCurrentModeList. Example: current PhotoMode, target
     * BeautyMode fails the first four checks, then the anti-current entry ("null", BeautyMode)
     * matches because PhotoMode differs from "null", giving true. With a null current mode and the
     * same target, "null" equals "null", so that entry fails and the result is false.
     */
    public static boolean isForceCreateSession(String currentMode, String targetMode) {
        if (targetMode == null) {
            return false;
        }
        if (createSessionCurrentModeList.contains(currentMode)) {
            return true;
        }
        if (createSessionTargetModeList.contains(targetMode)) {
            return true;
        }
        if (isMatchPair(createSessionPairList, currentMode, targetMode, false, false)) {
            return true;
        }
        if (isMatchPair(createSessionAntiTargetModeList, currentMode, targetMode, false, true)) {
            return true;
        }
        // A null current mode is passed as the text "null" so that it equals the first element of
        // the anti-current entries, which keeps those entries from matching when there is no
        // current mode.
        if (isMatchPair(createSessionAntiCurrentModeList, currentMode == null ? "null" : currentMode,
                targetMode, true, false)) {
            return true;
        }
        return false;
    }

    /**
     * Requires a main entry and returns false without reading preferences otherwise; the persisted
     * mode is read again for each comparison.
     */
    public static boolean isVelsaLia() {
        if (!ActivityUtil.isEntryTypeMain()) {
            Log.debug(TAG, "isVelsaLia: isEntryTypeMain false!");
            return false;
        }
        if ("com.huawei.camera2.mode.velsalia.VelsaLiaMode"
                .equals(PreferencesUtil.getPersistMode())
                || "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"
                .equals(PreferencesUtil.getPersistMode())
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse"
                .equals(PreferencesUtil.getPersistMode())) {
            return true;
        }
        return false;
    }

    /**
     * Both the persisted mode and the main entry type must agree; preferences are read first here,
     * unlike in isVelsaLia.
     */
    public static boolean isFreedomSlowCreation() {
        return "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"
                .equals(PreferencesUtil.getPersistMode())
                && ActivityUtil.isEntryTypeMain();
    }

    /**
     * Adds to isFreedomSlowCreation a stored value that must be exactly the text "0.5"; a missing
     * key yields EMPTY and so false, as would "0.50".
     */
    public static boolean isFreedomSlowCreationTwo() {
        String value = PreferencesUtil.readString("persist_on_awhile",
                "freedom_creation_speed", EMPTY);
        Log.debug(TAG, "isFreedomSlowCreationTwo: " + value);
        return "com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion"
                .equals(PreferencesUtil.getPersistMode())
                && "0.5".equals(value)
                && ActivityUtil.isEntryTypeMain();
    }

    public static boolean isHighFrequencyMode(String mode) {
        return highFrequencyModeList.contains(mode);
    }

    /**
     * True only when both names are equal and in highFrequencyModeList: (PhotoMode, PhotoMode)
     * gives true, (PhotoMode, VideoMode) false, and a null in either position false.
     */
    public static boolean isHighFrequencyModeWithFold(String mode, String otherMode) {
        return mode != null
                && otherMode != null
                && isHighFrequencyMode(mode)
                && mode.equals(otherMode);
    }

    /**
     * Without a UI service returns false and skips logging; otherwise true only if the
     * LP_MODES_ENTRY feature value is exactly "lightning".
     */
    public static boolean isLightning(Context context) {
        boolean result;
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        if (uiService == null) {
            return false;
        }
        if ("lightning".equals(uiService.getFeatureValue(FeatureId.LP_MODES_ENTRY, null))) {
            result = true;
        } else {
            result = false;
        }
        ImmersionLogger.logDebugWithFlag("result = ", result, TAG);
        return result;
    }

    /**
     * Scans the list in order and returns true at the first entry whose two comparisons both hold.
     * isAntiAim inverts the current-mode comparison and isAntiArg the target comparison. Entries
     * whose elements are not Strings are skipped with an error log rather than failing. Because
     * equals is called on the entry's strings, a null currentMode or targetMode never throws; it
     * fails a normal comparison and passes an inverted one.
     */
    private static boolean isMatchPair(List<Pair> pairList, String currentMode, String targetMode,
            boolean isAntiAim, boolean isAntiArg) {
        String curMode;
        String tarMode;
        for (Pair pair : pairList) {
            Object item = pair.first;
            if (item instanceof String) {
                curMode = (String) item;
                Object item2 = pair.second;
                if (item2 instanceof String) {
                    tarMode = (String) item2;
                    boolean isCurModeSame = false;
                    if (curMode != null) {
                        // Example: entry (BurstMode, WhiteBlackMode) with isAntiAim true and
                        // currentMode PhotoMode sets the flag to true because the names differ.
                        if (isAntiAim) {
                            isCurModeSame = !curMode.equals(currentMode);
                        } else {
                            isCurModeSame = curMode.equals(currentMode);
                        }
                    }
                    boolean isTarModeSame = false;
                    if (tarMode != null) {
                        if (isAntiArg) {
                            isTarModeSame = !tarMode.equals(targetMode);
                        } else {
                            isTarModeSame = tarMode.equals(targetMode);
                        }
                    }
                    if (isCurModeSame && isTarModeSame) {
                        return true;
                    }
                } else {
                    Log.error(TAG, "pair list, invalid initialized target mode");
                }
            } else {
                Log.error(TAG, "pair list, invalid initialized current mode");
            }
        }
        return false;
    }

    /**
     * The group must be null; the final support check also gates the IxdeZo branch, which has no
     * vlog check of its own.
     */
    public static boolean isModeInVlog(String modeName, DynamicModeGroup modeGroup) {
        return modeGroup == null
                && (isVlogSingleCameraMode(modeName) || isIxdeZoMode(modeName))
                && CustUtil.isVlogModeSupported();
    }

    /**
     * SmartFollowMode counts only when vlog tools are supported; VlogCloseFocusVideoMode counts
     * regardless. Both comparisons ignore case.
     */
    private static boolean isModeOnlySupportPauseCombinedBtn(String modeName) {
        return (CustUtil.isVlogToolSupported()
                && "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equalsIgnoreCase(modeName))
                || "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode".equalsIgnoreCase(modeName);
    }

    /**
     * Vlog tool modes return false before any face-switch test; only when vlog tools are
     * unsupported can such names reach the face-switch check, which is made with no mode group.
     */
    public static boolean isModeSupportRecordChangeMode(String modeName) {
        if (isVlogToolMode(modeName)) {
            return false;
        }
        return isModeSupportRecordSwitchFace(modeName, null);
    }

    /**
     * A null mode gives false; otherwise the mode's own dynamic group is passed, so any grouped
     * mode gives false.
     */
    public static boolean isModeSupportRecordSwitchFace(Mode mode) {
        return mode != null
                && isModeSupportRecordSwitchFace(mode.getModeName(), mode.getDynamicModeGroup());
    }

    /**
     * Union of three sources, each returning false for a non-null group: the matched video modes,
     * IxdeZo modes on capable devices and VlogSingleVideoMode.
     */
    public static boolean isModeSupportRecordSwitchFace(String modeName, DynamicModeGroup modeGroup) {
        return isVideoSupportRecordSwitchFace(modeName, modeGroup)
                || isIxdeZoSupportRecordSwitchFace(modeName, modeGroup)
                || isVlogSingleVideoSupportRecordSwitchFace(modeName, modeGroup);
    }

    /**
     * The null check guards only the pause-only part, because isModeSupportRecordSwitchFace(Mode)
     * handles a null mode itself.
     */
    public static boolean isModeUseShutterPauseCombinedBtn(Mode mode) {
        return isModeSupportRecordSwitchFace(mode)
                || (mode != null && isModeOnlySupportPauseCombinedBtn(mode.getModeName()));
    }

    public static boolean isModeUseShutterPauseCombinedBtn(String modeName, DynamicModeGroup modeGroup) {
        return isModeSupportRecordSwitchFace(modeName, modeGroup)
                || isModeOnlySupportPauseCombinedBtn(modeName);
    }

    public static boolean isMonoVideoMode(String modeName) {
        return "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode".equals(modeName);
    }

    /**
     * Narrower than isVelsaLia: only a persisted VelsaLiaMode counts, not the slow motion or time
     * lapse modes.
     */
    public static boolean isNormalVelsaLia() {
        if (!ActivityUtil.isEntryTypeMain()) {
            Log.debug(TAG, "isNormalVelsaLia: isEntryTypeMain false!");
            return false;
        }
        return "com.huawei.camera2.mode.velsalia.VelsaLiaMode"
                .equals(PreferencesUtil.getPersistMode());
    }

    /**
     * Includes both DalleDex modes, which isProJalteRo tests on their own.
     */
    public static boolean isProMode(String modeName) {
        return "com.huawei.camera2.mode.provideo.ProVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(modeName);
    }

    public static boolean isProJalteRo(String modeName) {
        return "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(modeName);
    }

    public static boolean isProVideoMode(Mode mode) {
        return mode != null
                && ("com.huawei.camera2.mode.provideo.ProVideoMode".equals(mode.getModeName())
                || "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(mode.getModeName()));
    }

    /**
     * Raw status is read only for modes that support raw; a missing status defaults to "off", so
     * the result is true only after "on" has been stored.
     */
    public static boolean isRawOpened(String modeName) {
        if (CameraUtil.isModeSupportRawFormat(modeName)) {
            return "on".equals(PreferencesUtil.readRawStatus("off"));
        }
        return false;
    }

    /**
     * A null or empty name returns false before the registry is asked.
     */
    public static boolean isSplitApkFileExist(String modeName) {
        if (TextUtils.isEmpty(modeName)) {
            ValueUtil.debugLog("isSplitApkFileExist mode name : ", modeName, TAG);
            return false;
        }
        return ModeRegistry.isSplitModeSupported(modeName);
    }

    public static boolean isSuperMacroMode(String mode) {
        return "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(mode)
                || "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(mode);
    }

    /**
     * True only when the back camera supports neither the smart assistant nor
     * isCameraSupportNorraTo; isTailorMode's FoodMode branch tests exactly the opposite condition.
     */
    public static boolean isSupportFoodMode() {
        return !SmartAssistantUtil.isSupportedSmartAssistant(
                CameraUtil.getBackCameraCharacteristics())
                && !CameraUtilHelper.isCameraSupportNorraTo(
                CameraUtil.getBackCameraCharacteristics(), ConstantValue.CAMERA_BACK_ID);
    }

    /**
     * A wrapper without a resolvable name, and StoryMode, are rejected; every other named mode is
     * accepted.
     */
    public static boolean isSupportStartupUiScheme(ModePluginWrap modePluginWrap) {
        String modeName = getModeName(modePluginWrap);
        if (TextUtils.isEmpty(modeName)) {
            Log.warn(TAG, "isSupportStartupUiScheme, modeName is empty");
            return false;
        }
        if ("com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
            Log.info(TAG, "not support startupUi scheme for StoryMode");
            return false;
        }
        return true;
    }

    /**
     * Symmetric: true for the DalleDex photo and video pair in either order, false when both names
     * are the same.
     */
    public static boolean isSwitchInProMonoModes(String curMode, String otherMode) {
        return ("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(curMode)
                && "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(otherMode))
                || ("com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(otherMode)
                && "com.huawei.camera2.mode.dalledex.DalleDexVideoMode".equals(curMode));
    }

    /**
     * Three reasons, checked in order: listed in REDUCE_MODE_PLUGIN; FoodMode when the back camera
     * has either capability that isSupportFoodMode rules out, unless full spec is forced; or a
     * vlog single-camera mode, which itself needs vlog mode support. Example: FoodMode on a device
     * whose back camera supports the smart assistant, without forced full spec, gives true.
     */
    public static boolean isTailorMode(String targetModeName) {
        if (targetModeName == null) {
            Log.error(TAG, "isTailorMode: modeName is null!");
            return false;
        }
        if (Arrays.asList(REDUCE_MODE_PLUGIN).contains(targetModeName)
                || CustomConfigurationUtil.needReduceModeAndsetting()
                && Arrays.asList(REDUCE_MODE_PLUGIN).contains(targetModeName)) {
            Log.debug(TAG, "reduce plugin name : " + targetModeName);
            return true;
        } else if ("com.huawei.camera2.mode.food.FoodMode".equals(targetModeName)
                && (SmartAssistantUtil.isSupportedSmartAssistant(
                    CameraUtil.getBackCameraCharacteristics())
                    || CameraUtilHelper.isCameraSupportNorraTo(
                    CameraUtil.getBackCameraCharacteristics(), ConstantValue.CAMERA_BACK_ID))
                && !CustomConfigurationUtilHelper.isForceFullSpec()) {
            Log.debug(TAG, "new feature reduce plugin name : " + targetModeName + " , when Master AI supported .");
            return true;
        } else if (isVlogSingleCameraMode(targetModeName)) {
            return true;
        }
        return false;
    }

    /**
     * Union of the three split-screen and six picture-in-picture modes.
     */
    public static boolean isIxdeZoMode(String modeName) {
        return isIxdeZoModeWithSplitScreen(modeName) || isIxdeZoModeWithPicInPic(modeName);
    }

    /**
     * The non-swap half of the picture-in-picture modes; isIxdeZoModePicInPicSwap gives the other
     * half, and createPicInPicSwitchModesMap links each mode to its partner.
     */
    public static boolean isIxdeZoModeOnlyPicInPic(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode".equals(modeName);
    }

    public static boolean isIxdeZoModePicInPicSwap(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode".equals(modeName);
    }

    /**
     * Covers the front-back and front-front groups, split-screen and picture-in-picture; only the
     * back-back group is left out.
     */
    public static boolean isIxdeZoModeSupportFrontCamera(String modeName) {
        return isIxdeZoModeWithFrontBackCamera(modeName) || isIxdeZoModeWithFrontFrontCamera(modeName);
    }

    /**
     * Groups WBIxdeZoMode, the split-screen member of this family, with the picture-in-picture
     * BackMode and SwapBackMode.
     */
    public static boolean isIxdeZoModeWithBackBackCamera(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)
                || isIxdeZoModeWithPicInPicBackBack(modeName);
    }

    public static boolean isIxdeZoModeWithFrontBackCamera(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeName)
                || isIxdeZoModeWithPicInPicFrontBack(modeName);
    }

    /**
     * Products for which isInfoldAndWithLandscapeFrontCamera is true are excluded first; otherwise
     * needs a Teton product, fold state 1 or display mode 1, and a front-back IxdeZo mode.
     */
    public static boolean isIxdeZoModeWithFrontBackCameraInTetonExpand(String modeName) {
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            return false;
        }
        return ProductTypeUtil.isTetonProduct()
                && (AppUtil.getFoldState() == 1 || AppUtil.getDisplayMode() == 1)
                && isIxdeZoModeWithFrontBackCamera(modeName);
    }

    public static boolean isIxdeZoModeWithFrontFrontCamera(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(modeName)
                || isIxdeZoModeWithPicInPicFrontFront(modeName);
    }

    /**
     * Each camera pairing contributes a plain and a swapped mode, six names in all.
     */
    public static boolean isIxdeZoModeWithPicInPic(String modeName) {
        return isIxdeZoModeWithPicInPicFrontBack(modeName)
                || isIxdeZoModeWithPicInPicBackBack(modeName)
                || isIxdeZoModeWithPicInPicFrontFront(modeName);
    }

    public static boolean isIxdeZoModeWithPicInPicBackBack(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode".equals(modeName);
    }

    public static boolean isIxdeZoModeWithPicInPicFrontBack(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(modeName);
    }

    public static boolean isIxdeZoModeWithPicInPicFrontFront(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode".equals(modeName);
    }

    public static boolean isIxdeZoModeWithSplitScreen(String modeName) {
        return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(modeName)
                || "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(modeName);
    }

    /**
     * Needs no mode group, an IxdeZo name and all three device capabilities; lacking any one
     * capability gives false.
     */
    public static boolean isIxdeZoSupportRecordSwitchFace(String modeName, DynamicModeGroup modeGroup) {
        if (modeGroup != null) {
            return false;
        }
        if (!isIxdeZoMode(modeName)) {
            return false;
        }
        if (CameraUtil.isRecordSwitchFaceSupport()
                && CameraUtil.isDualBackVideoSupported()
                && CameraUtil.isFrontBackVideoSupported()) {
            return true;
        }
        return false;
    }

    public static boolean isVideoMode(String modeName) {
        return "com.huawei.camera2.mode.video.VideoMode".equals(modeName)
                || "com.huawei.camera2.mode.story.StoryMode".equals(modeName);
    }

    /**
     * A false isMirrorOn always gives false. VlogSingleVideoMode with face-switch support is
     * forced on first. Front-front IxdeZo modes return their own decision and never reach the last
     * rule: true only without a group on devices with front mirroring for all video. Otherwise
     * forcing applies only on devices lacking that support, and only for the matched face-switch
     * video modes and VlogCloseFocusVideoMode.
     */
    public static boolean isVideoNeedForceMirrorOn(String modeName, DynamicModeGroup modeGroup,
            boolean isMirrorOn) {
        if (isVlogSingleVideoSupportRecordSwitchFace(modeName, modeGroup) && isMirrorOn) {
            return true;
        }
        if (isIxdeZoModeWithFrontFrontCamera(modeName) && isMirrorOn) {
            return modeGroup == null && CameraUtilHelper.isSupportAllVideoFrontMirror();
        }
        return !CameraUtilHelper.isSupportAllVideoFrontMirror() && isMirrorOn
                && (isVideoSupportRecordSwitchFace(modeName, modeGroup)
                        || isVlogToolsVideoOnlySupportFront(modeName, modeGroup));
    }

    /**
     * True when mirroring must be forced on, or when the mode is in the switchable-mirror set; the
     * latter ignores isMirrorOn and the group.
     */
    public static boolean isVideoSupportMirror(String modeName, DynamicModeGroup modeGroup,
            boolean isMirrorOn) {
        return isVideoNeedForceMirrorOn(modeName, modeGroup, isMirrorOn)
                || isVideoSupportSwitchMirror(modeName);
    }

    /**
     * A non-null group short-circuits to false before the set is streamed; otherwise any set entry
     * accepted by the matcher built from modeName gives true.
     */
    public static boolean isVideoSupportRecordSwitchFace(String modeName, DynamicModeGroup modeGroup) {
        return modeGroup == null && recordSwitchFaceSupportedModes.stream()
                .anyMatch(new RecordFaceModeMatcher(modeName, 1));
    }

    /**
     * Ignores mode groups, unlike the face-switch check.
     */
    public static boolean isVideoSupportSwitchMirror(String modeName) {
        return recordSwitchMirrorSupportedModes.stream().anyMatch(new MirrorModeMatcher(modeName, 1));
    }

    /**
     * Unlike getFunctionEnvironment there is no null check on context; a missing environment or
     * mode configuration gives false.
     */
    public static boolean isVideoTypeMode(Context context) {
        ModeEnvironment environment;
        if (ActivityUtil.getCameraEnvironment(context) != null
                && (environment = ActivityUtil.getCameraEnvironment(context)
                .get(ModeEnvironment.class)) != null
                && environment.getModeConfiguration() != null) {
            return ModeType.VIDEO_CAPTURE.equals(environment.getModeConfiguration().getModeType());
        }
        return false;
    }

    /**
     * All three names also require vlog mode support, so without it they count neither here nor in
     * isTailorMode's vlog branch.
     */
    public static boolean isVlogSingleCameraMode(String modeName) {
        return ("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(modeName)
                || "com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(modeName)
                || "com.huawei.camera2.mode.vlog.VlogSingleVideoMode".equals(modeName))
                && CustUtil.isVlogModeSupported();
    }

    /**
     * The name comparison ignores case; after it, true if either record face switching or front
     * mirroring for all video is supported.
     */
    public static boolean isVlogSingleVideoSupportRecordSwitchFace(String modeName, DynamicModeGroup modeGroup) {
        if (modeGroup != null) {
            return false;
        }
        if (!"com.huawei.camera2.mode.vlog.VlogSingleVideoMode".equalsIgnoreCase(modeName)) {
            return false;
        }
        return CameraUtil.isRecordSwitchFaceSupport() || CameraUtilHelper.isSupportAllVideoFrontMirror();
    }

    /**
     * Returns false for every name when vlog tools are unsupported; the comparisons ignore case.
     */
    public static boolean isVlogToolMode(String mode) {
        if (!CustUtil.isVlogToolSupported()) {
            return false;
        }
        return "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equalsIgnoreCase(mode)
                || "com.huawei.camera2.mode.video.VlogMivoViaMode".equalsIgnoreCase(mode)
                || "com.huawei.camera2.mode.video.VlogToolVideo".equalsIgnoreCase(mode)
                || "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode".equalsIgnoreCase(mode);
    }

    /**
     * Exactly VlogCloseFocusVideoMode, ignoring case, ungrouped, on a device with record face
     * switching; used by the last rule of isVideoNeedForceMirrorOn.
     */
    public static boolean isVlogToolsVideoOnlySupportFront(String modeName, DynamicModeGroup modeGroup) {
        return modeGroup == null
                && "com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode".equalsIgnoreCase(modeName)
                && CameraUtil.isRecordSwitchFaceSupport();
    }

    /**
     * True only when is3rdCamera holds and the environment's mode name equals activeMode; null
     * inputs or a missing environment give false before the entry type is checked.
     */
    public static boolean judge3rdVideoAndPhoto(Context context, String activeMode) {
        if (Objects.isNull(context) || Objects.isNull(activeMode)) {
            return false;
        }
        ModeEnvironment environment = getFunctionEnvironment(context);
        if (environment == null) {
            return false;
        }
        if (!is3rdCamera(context)) {
            return false;
        }
        return activeMode.equals(environment.getModeName());
    }

    /**
     * mode must be non-null because equalsIgnoreCase is called on it; a null modeName simply gives
     * false.
     */
    private static boolean lambdaVideoSupportRecordSwitchFace(String modeName, String mode) {
        return mode.equalsIgnoreCase(modeName) && CameraUtil.isRecordSwitchFaceSupport();
    }

    /**
     * Same shape as the face-switch match but gated by front mirroring for all video instead.
     */
    private static boolean lambdaVideoSupportSwitchMirror(String modeName, String mode) {
        return mode.equalsIgnoreCase(modeName) && CameraUtilHelper.isSupportAllVideoFrontMirror();
    }

    /**
     * Whether a mode is one of the animoji modes (photo, video or GIF).
     *
     * @param modeName the mode's name
     * @return true for an animoji mode
     */
    public static boolean isArAnimojiMode(String modeName) {
        // Comparison is exact and case-sensitive; a null name gives false.
        return "com.huawei.camera2.mode.animoji.AnimojiPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.animoji.AnimojiVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.animoji.AnimojiGIFMode".equals(modeName);
    }

    /**
     * Whether a mode is one of the AR 3D animoji modes (photo, video or GIF).
     *
     * @param modeName the mode's name
     * @return true for an AR 3D animoji mode
     */
    public static boolean isAllAr3dAnimojiMode(String modeName) {
        return "com.huawei.camera2.mode.ar.AR3DAnimojiPhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.ar.AR3DAnimojiVideoMode".equals(modeName)
                || "com.huawei.camera2.mode.ar.AR3DAnimojiGifMode".equals(modeName);
    }

    /**
     * Whether a mode is one of the AR gesture modes (photo or video).
     *
     * @param modeName the mode's name
     * @return true for an AR gesture mode
     */
    public static boolean isArGestureMode(String modeName) {
        return "com.huawei.camera2.mode.argesture.ARGesturePhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.argesture.ARGestureVideoMode".equals(modeName);
    }
}
