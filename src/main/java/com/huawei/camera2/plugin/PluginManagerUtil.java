package com.huawei.camera2.plugin;

import app.common.outlined.helper.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.CarCameraUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionInterface;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeEntry;
import com.huawei.camera2.controller.ArEngine;
import com.huawei.camera2.mode.burst.BurstMode;
import com.huawei.camera2.modebase.CaptureMode;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.plugin.function.FunctionPluginWrap;
import com.huawei.camera2.plugin.info.ModeEntries;
import com.huawei.camera2.plugin.mode.ModePluginWrap;
import com.huawei.camera2.uiservice.FeatureUiConfig;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.layeredtest.LayeredTestManager;
import com.huawei.layeredtest.commands.CameraCharacteristicsCommand;
import com.huawei.util.IntegratedModeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static utilities for plugin management
 */
public class PluginManagerUtil {
    private static final String SPLIT_SIG = ",";
    private static final String TAG = PluginManagerUtil.class.getSimpleName();

    private PluginManagerUtil() {
    }

    /**
     * Check smart assistant mode
     *
     * @param modePluginWrap the target mode
     * @param cameraEnvironment the camera environment
     * @param previousModePluginWrap the previous mode
     * @return the target mode
     */
    public static ModePluginWrap checkSmartAssistantMode(ModePluginWrap modePluginWrap, @NonNull CameraEnvironment cameraEnvironment
        , ModePluginWrap previousModePluginWrap) {
        Context cxt;
        String targetModeName;
        // Every early exit returns the input wrap itself, so callers always get back the mode they
        // passed in, never a replacement.
        if (modePluginWrap == null || modePluginWrap.getModeConfiguration() == null) {
            return modePluginWrap;
        }
        targetModeName = modePluginWrap.getModeConfiguration().getName();
        if (StringUtil.isEmptyString(targetModeName)) {
            return modePluginWrap;
        }
        cxt = cameraEnvironment.get(Context.class);
        if (cxt == null) {
            return modePluginWrap;
        }
        String previousModeName = null;
        if (previousModePluginWrap != null) {
            // Unlike the target mode, the previous mode's configuration is not null-checked, so a
            // previous wrap without a configuration throws here.
            previousModeName = previousModePluginWrap.getModeConfiguration().getName();
        }
        // Only a PhotoMode target can reset the stored assistant zoom, and only when the previous
        // mode does not call for a jump into a smart mode, and only when the context is an
        // Activity.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(targetModeName) && cxt instanceof Activity) {
            if (!SmartAssistantUtil.isSmartModeNeedToJumpInto(previousModeName)) {
                // target mode is PhotoMode and the assistant does not jump into a smart mode, reset assistant zoom to 0
                PreferencesUtil.writeSmartAssistantZoom((Activity) cxt, "0");
            }
        }
        // The stored assistant action is only read for logging, and only when the context really
        // is an Activity; the target wrap is always returned unchanged.
        if (cxt instanceof Activity) {
            String AssistantActionName = PreferencesUtil.readSmartAssistantAction((Activity) cxt);
            Log.debug(TAG, "checkSmartAssistantMode AssistantActionName:newModeName = {}, targetModeName = {}", AssistantActionName, targetModeName);
        }
        return modePluginWrap;
    }

    /**
     * Create the group entry of each dynamic mode group.
     *
     * @param allModeItemEntryList the list of all mode entries
     * @param dynamicModeGroupMap  Hashmap of dynamic modes
     * @return List of group mode entries
     */
    public static List<ModeEntry> createGroupEntries(@NonNull List<ModeEntry> allModeItemEntryList, Map<String, DynamicModeGroup> dynamicModeGroupMap) {
        ArrayList<ModeEntry> groupEntryList = new ArrayList<>();
        // Group entries follow the map's iteration order; groups returning null add nothing.
        for (DynamicModeGroup group : dynamicModeGroupMap.values()) {
            ModeEntry groupEntry = group.createGroupEntry(allModeItemEntryList);
            if (groupEntry != null) {
                groupEntryList.add(groupEntry);
            }
        }
        return groupEntryList;
    }

    /**
     * Find ModePluginWrap object by it's name
     */
    public static ModePluginWrap findModePluginByName(String modeName, @NonNull List<ModePluginWrap> allModePlugins) {
        if (modeName == null) {
            return null;
        }
        for (ModePluginWrap modePluginWrap : allModePlugins) {
            // Exact, case-sensitive match; every wrap must have a configuration with a non-null
            // name or this throws.
            if (modePluginWrap.getModeConfiguration().getName().equals(modeName)) {
                return modePluginWrap;
            }
        }
        return null;
    }

    /**
     * Find ModePluginWrap object by ModePlugin object
     */
    public static ModePluginWrap findModePluginWrapByModePlugin(ModePlugin modePlugin, @NonNull List<ModePluginWrap> modePlugins) {
        for (ModePluginWrap modePluginWrap : modePlugins) {
            // Uses equals on the stored plugin, so every wrap must hold a non-null plugin.
            if (modePluginWrap.getModePlugin().equals(modePlugin)) {
                return modePluginWrap;
            }
        }
        return null;
    }

    /**
     * Find available functions in the mode
     */
    public static void foreachAvailableFunctions(@NonNull ModePluginWrap modePluginWrap, @NonNull Set<String> supportedFunctionNames
        , @NonNull List<FunctionPluginWrap> allFunctions) {
        String[] configSpecificMode;
        for (FunctionPluginWrap function : allFunctions) {
            configSpecificMode = function.getFunctionConfiguration().getSpecificSupportedMode();
            if (configSpecificMode == null) {
                continue;
            }
            // A function without a specific-mode list is skipped, not treated as supported
            // everywhere; names accumulate into the caller's set.
            if (CollectionUtil.contains(Arrays.asList(configSpecificMode), modePluginWrap.getModeConfiguration().getName())) {
                supportedFunctionNames.add(function.getSymbolicName());
            }
        }
    }

    /**
     * Find available ui info in the mode
     *
     * @param apiSymbols         used to accumulate api2's mode symbols
     * @param iconResIds         used to accumulate icon ids
     * @param titleResIds        used to accumulate title ids
     * @param modeNameResIds     used to accumulate modes' name
     * @param switchCameraModes the mode entries to walk through
     */
    public static void foreachModeEntries(StringBuilder apiSymbols, StringBuilder iconResIds, StringBuilder titleResIds,
                                          StringBuilder modeNameResIds, ModeEntries switchCameraModes) {
        boolean visible;
        String name;
        String groupName;

        // A null symbol builder is allowed, but any other null builder or an empty source makes
        // the whole walk a no-op.
        if (null == switchCameraModes || null == switchCameraModes.getAll()
                || iconResIds == null || titleResIds == null || modeNameResIds == null
                ) {
            return;
        }
        for (ModeEntry entry : switchCameraModes.getAll().keySet()) {
            // Symbols are collected for every entry, visible or not, and only when a builder is
            // given; each item ends with a comma, e.g. "api2:X,api2:Y,".
            if (apiSymbols != null) {
                apiSymbols.append("api2");
                apiSymbols.append(":");
                apiSymbols.append(entry.getName());
                apiSymbols.append(",");
            }

            name = entry.getName();
            groupName = entry.getGroupName();
            // An entry is listed only if it has a name, is the head of its group (no group, or the
            // group name equals its own name) and is not hidden.
            visible = (name != null && (groupName == null || groupName.equals(name))) && (!entry.isHide());
            // Entries without both an icon and a title resource (id 0) are left out, so the three
            // output lists stay the same length and aligned by position.
            visible = visible && entry.getIconId() != 0 && entry.getTitleId() != 0;
            if (visible) {
                iconResIds.append(entry.getIconId());
                iconResIds.append(SPLIT_SIG);
                titleResIds.append(entry.getTitleId());
                titleResIds.append(SPLIT_SIG);
                modeNameResIds.append(name);
                modeNameResIds.append(SPLIT_SIG);
            }
        }
    }

    /**
     * Get available function interfaces
     */
    public static List<FunctionInterface> getAvailableFunctionInterfaces(FunctionEnvironment environment
        , List<FunctionInterface> allFunctions, ModePluginWrap currentMode) {
        // Missing inputs give an immutable empty list; otherwise a new mutable list is returned.
        if (currentMode == null || environment == null || allFunctions == null) {
            return Collections.emptyList();
        }
        Log.debug(TAG, "functions = {}", allFunctions);
        environment.setMode(currentMode);
        ArrayList<FunctionInterface> availableFunctions = new ArrayList<>(10);
        // The environment must hold the current mode before supported features and isAvailable are
        // queried, so setMode comes first.
        List<FeatureId> supportedFeatureIds = currentMode.getSupportedFeatures(environment);
        for (FunctionInterface function : allFunctions) {
            if (supportedFeatureIds.contains(function.getFeatureId()) && function.isAvailable(environment)) {
                availableFunctions.add(function);
            }
        }
        Log.debug(TAG, "available functions = {}", availableFunctions);
        return availableFunctions;
    }

    /**
     * get current mode name
     *
     * @param mode the current mode
     * @return the mode name, or an empty string if unknown
     */
    public static String getCurrentModeName(ModePluginWrap mode) {
        // Returns an empty string, never null, when any link from wrap to mode is missing, though
        // getModeName itself may yield null.
        String currentModeName = "";
        if (mode == null) {
            return currentModeName;
        }
        ModePlugin modePlugin = mode.getModePlugin();
        if (modePlugin == null) {
            return currentModeName;
        }
        Mode targetMode = modePlugin.getMode();
        if (targetMode != null) {
            currentModeName = targetMode.getModeName();
        }
        return currentModeName;
    }

    /**
     * get cust mode name
     */
    public static String getCustModeName(@NonNull String newModeName, @NonNull ModePluginWrap modePlugin) {
        if (modePlugin.getModeConfiguration() == null) {
            return null;
        }
        String modeName = modePlugin.getModeConfiguration().getName();
        // The stored name needs only to contain the trimmed request, so a short request can match
        // several modes; the first caller match wins.
        if (modeName == null || !modeName.contains(newModeName.trim())) {
            return null;
        }
        Log.debug(TAG, "custModeName = {}", newModeName);
        return modeName;
    }

    /**
     * Get current mode according to mode state
     *
     * @param modeNameState default mode name
     * @param cameraId      current camera id
     * @return current mode name
     */
    public static String getDynamicGroupName(String modeNameState, int cameraId) {
        String result = modeNameState;
        // Only integrated modes map to a group; a saved group state, if any, replaces the input
        // name before that mapping, otherwise the input is returned as is.
        if (IntegratedModeUtil.isIntegratedMode(modeNameState)) {
            String state = PreferencesUtil.getIntegratedModeGroupState(modeNameState, cameraId);
            if (state != null) {
                modeNameState = state;
            }
            result = IntegratedModeUtil.getDynamicModeGroupName(modeNameState);
        }
        return result;
    }

    /**
     * get persist Mode by CameraType
     */
    public static String getPersistModeByCameraType(String groupName, int cameraId, int productBigVersion
        , CameraEnvironment cameraEnvironment) {
        String persistMode;
        persistMode = PreferencesUtil.getModeGroupStateByCameraType(groupName, cameraId, productBigVersion);
        // With no state saved for the front camera (id 1), a twins video group falls back to the
        // state saved under camera type 2 when front-back video is supported.
        if (persistMode == null
            && cameraId == 1
            && CameraUtil.isFrontBackVideoSupported()
            && ModeUtil.isIxdeZoMode(groupName)) {
            persistMode = PreferencesUtil.getModeGroupState(groupName, String.valueOf(2), productBigVersion);
        }
        /*
         * In back-for-front capture state, fall back from smart follow mode to video mode.
         */
        if ("com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(persistMode)
                && AppUtil.isBackForFrontCaptureState()) {

            // Without an environment the smart follow fallback cannot be persisted, so null is
            // returned instead of the stored mode.
            if (cameraEnvironment == null) {
                return null;
            }
            String videoModeName = "com.huawei.camera2.mode.video.VideoMode";
            // The video mode is written back so later reads see it rather than smart follow again.
            PreferencesUtil.persistModeGroupState(videoModeName, cameraEnvironment.get(Context.class), true);
            persistMode = videoModeName;
        }
        return persistMode;
    }

    /**
     * get supported photo functions
     */
    public static List<FeatureId> getSupportCaptureFunctions(@NonNull List<FunctionInterface> allFunctions,
                                                             @NonNull FunctionEnvironment functionEnv) {
        ArrayList<FeatureId> supportedCaptureFunctions = new ArrayList<>(10);
        // Functions in the capture setting menu may not be added to mode,
        // we should still add them when the device supports
        for (FunctionInterface function : allFunctions) {
            if (FeatureUiConfig.getCaptureModeFeatures().contains(function.getFeatureId()) && function.isDeviceSupport(functionEnv)) {
                supportedCaptureFunctions.add(function.getFeatureId());
            }
        }
        return supportedCaptureFunctions;
    }

    /**
     * get supported video functions
     *
     */
    public static List<FeatureId> getSupportVideoFunctions(@NonNull List<FunctionInterface> allFunctions,
                                                           @NonNull FunctionEnvironment functionEnv) {
        ArrayList<FeatureId> supportedVideoFunctions = new ArrayList<>(10);
        for (FunctionInterface function : allFunctions) {
            // Functions in the video setting menu may not be added to mode,
            // we should still add them when the device supports
            if (FeatureUiConfig.getVideoFeatures().contains(function.getFeatureId()) && function.isDeviceSupport(functionEnv)) {
                supportedVideoFunctions.add(function.getFeatureId());
            }
        }
        return supportedVideoFunctions;
    }

    // resolve the mode name to use when no mode name is given
    public static String getTempModeName(String originModeName, String modeName, int cameraType) {
        String retTempModeName = null;
        // Returns null when no rule matches; a PhotoMode request on camera type 2 uses the
        // customized back camera default only if one is configured.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(modeName)) {
            retTempModeName = "com.huawei.camera2.mode.video.VideoMode";
        } else if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) {
            String backCameraLaunchMode = CustomConfigurationUtilHelper.getDefaultModeForBackCamera();
            // live photo shown in main view stays in photo mode
            if (CameraUtil.isLivePhotoShowInMainView() && "com.huawei.camera2.mode.livephoto.LivePhotoMode".equals(originModeName)) {
                retTempModeName = "com.huawei.camera2.mode.photo.PhotoMode";
            } else if (cameraType == 2 && backCameraLaunchMode != null) {
                retTempModeName = backCameraLaunchMode;
            }
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(modeName) && CameraUtil.isFrontBackVideoSupported()) {
            retTempModeName = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
        } else {
            Log.pass();
        }
        LogHelper.printWithTag("getStringWhenModeNameIsNull tempModeName=", retTempModeName, TAG);
        return retTempModeName;
    }

    /**
     * Get unsupported functions
     */
    public static List<FunctionInterface> getUnSupportedSettingFunctions(ModePluginWrap currentMode, List<FunctionInterface> supportedFeatures,
                                                                         List<FunctionInterface> allFunctions, FunctionEnvironment functionEnv) {
        ArrayList<FunctionInterface> unsupportedFunctions = new ArrayList<>(10);
        if (currentMode == null) {
            return unsupportedFunctions;
        }

        // Modes that hide the settings menu, and burst mode, get no extra setting functions.
        if (isSettingMenuHideMode(currentMode)) {
            return unsupportedFunctions;
        } else if (currentMode.getModePlugin() instanceof BurstMode) {
            return unsupportedFunctions;
        }
        // video
        boolean isVideoCapture = currentMode.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
        // Only functions the mode does not already support are considered, and only if the device
        // supports them.
        List<FunctionInterface> functions = CollectionUtil.subtraction(allFunctions, supportedFeatures);

        // filter function which need filter, eg. videoResolution.
        // filter function which not device support.
        List<FeatureId> settingMenu = isVideoCapture ? FeatureUiConfig.getVideoFeatures() : FeatureUiConfig.getCaptureModeFeatures();
        for (FunctionInterface function : functions) {
            if (!function.isDeviceSupport(functionEnv)) {
                continue;
            }
            FeatureId featureId = function.getFeatureId();
            // Video resolution and frame rate are never offered here, even if they appear in a
            // menu.
            if (isFeatureNeedFilter(featureId)) {
                continue;
            }
            // Add functions which belongs to general-setting-menu
            if (FeatureUiConfig.getGeneralFeatures().contains(featureId)) {
                unsupportedFunctions.add(function);
            }
            // Add specific functions which belongs to photo-setting-menu or video-setting-menu
            if (settingMenu.contains(featureId)) {
                unsupportedFunctions.add(function);
            }
        }
        return unsupportedFunctions;
    }

    /**
     * Check if the mode supports the camera type
     */
    public static boolean isCameraSupported(ModePluginWrap modePlugin, int cameraType, @NonNull SilentCameraCharacteristics characteristics) {
        if (modePlugin == null) {
            return false;
        }
        ModeConfiguration configuration = modePlugin.getModeConfiguration();
        if (configuration == null) {
            return false;
        }
        // remove ar mode under teton tablet.
        if (ArUtil.isArModeInTetonExpand(configuration.getName())) {
            return false;
        }
        // remove front back video mode under foldable device.
        if (ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(configuration.getName())) {
            return false;
        }
        // Any overlap between the requested camera bits and the mode's supported bits is enough;
        // characteristics are null-checked here despite the annotation.
        return (cameraType & configuration.getSupportedCamera()) != 0 && characteristics != null && modePlugin.isAvailable(characteristics);
    }

    public static boolean isFeatureNeedFilter(FeatureId featureId) {
        boolean isFilter = featureId == FeatureId.VIDEO_RESOLUTION
                || featureId == FeatureId.VIDEO_FPS;

        return isFilter;
    }

    /**
     * Check if function is available
     *
     */
    public static boolean isFunctionAvailable(FunctionPluginWrap functionPlugin, int cameraType
        , SilentCameraCharacteristics characteristics) {
        if (functionPlugin == null) {
            return false;
        }
        // The function must support every camera bit in cameraType, not just one;
        // isCameraSupported below only needs any shared bit.
        if ((functionPlugin.getFunctionConfiguration().getSupportedCamera() & cameraType) != cameraType) {
            return false;
        }
        if (characteristics == null) {
            return false;
        }
        // Let the layered test hook inspect the camera characteristics
        LayeredTestManager.dispatch(characteristics, CameraCharacteristicsCommand.CameraCharacteristicsFlag.FUNCTION_IS_AVAILABLE);
        return functionPlugin.isAvailable(characteristics);
    }

    /**
     * Check if mode configuration can be used
     */
    public static boolean isModeCapabilityAvailable(@NonNull ModePluginWrap modePlugin) {
        // Bit 2 marks back camera support and bit 1 front camera support in the supported-camera
        // mask.
        boolean isBackCameraConfigSupport = (modePlugin.getModeConfiguration().getSupportedCamera()
                & 2) != 0;
        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        boolean isBackCameraAvailable = isBackCameraConfigSupport
            && backCameraCharacteristics != null && modePlugin.isAvailable(backCameraCharacteristics);
        boolean isFrontCameraConfigSupport = (modePlugin.getModeConfiguration().getSupportedCamera()
                & 1) != 0;
        SilentCameraCharacteristics cameraCharacteristics;
        // Only car products check the front bit against front camera characteristics; elsewhere
        // the front bit is also checked against the back camera.
        if (CarCameraUtil.isCarProduct()) {
            cameraCharacteristics = CameraUtil.getFrontCameraCharacteristics();
        } else {
            cameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        }
        boolean isFrontCameraAvailable = isFrontCameraConfigSupport
            && cameraCharacteristics != null && modePlugin.isAvailable(cameraCharacteristics);
        return isBackCameraAvailable || isFrontCameraAvailable;
    }

    /**
     * Check if now is normal photo mode
     *
     * @param currentMode the current mode
     * @return boolean if current mode is normal photo true
     */
    public static boolean isNowNormalPhoto(@NonNull ModePluginWrap currentMode) {
        return currentMode != null && LogHelper.isModeNamed(currentMode, "com.huawei.camera2.mode.photo.PhotoMode");
    }

    public static boolean isSettingMenuHideMode(@NonNull ModePluginWrap currentMode) {
        boolean ret = false;
        String name = currentMode.getModeConfiguration().getName();
        if ("com.huawei.camera2.mode.underwater.UnderWaterMode".equals(name)
                || "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode".equals(name)
                || "com.huawei.camera2.mode.underwater.UnderWaterBurstMode".equals(name)) {
            ret = true;
        } else if (!"com.huawei.camera2.mode.velsalia.VelsaLiaMode".equals(name)
                && !"com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse".equals(name)
                && !"com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion".equals(name)
                && ArEngine.isArMode(currentMode.getPreferredGroupName())) {
            ret = true;
        }
        return ret;
    }

    /**
     * Check if target mode is Normal Photo
     *
     * @param modeName the smart assistant action status to check
     * @return boolean if target mode is Normal Photo true
     */
    public static boolean isTargetNormalPhoto(int modeName) {
        return SmartAssistantUtil.isFunctionActionStatus(modeName) || SmartAssistantUtil.isGeneralTypeAssistActionStatus(modeName)
                || SmartAssistantUtil.isDisabledActionStatus(modeName);
    }

    /**
     * Check if now is twins video front back mode
     *
     * @param currentMode the current mode
     * @return boolean if current mode is twins video front back mode true
     */
    public static boolean isIxdeZoFrontBackMode(@NonNull ModePluginWrap currentMode) {
        return LogHelper.isModeNamed(currentMode, "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
    }

    /**
     * Remove duplicate functions
     */
    public static List<FunctionPluginWrap> removeDuplicate(@NonNull List<FunctionPluginWrap> modePluginWraps) {
        Log tagRemoved = Log.begin(TAG, "removeDuplicate");
        // LinkedHashSet keeps first occurrences in input order and drops later equal ones;
        // equality comes from FunctionPluginWrap.equals.
        LinkedHashSet<FunctionPluginWrap> set = new LinkedHashSet<>(modePluginWraps.size());
        set.addAll(modePluginWraps);
        // The input list is cleared and refilled in place, so callers holding it see the result
        // and the returned list is the same object.
        modePluginWraps.clear();
        modePluginWraps.addAll(set);
        tagRemoved.end();
        return modePluginWraps;
    }

    /**
     * According to mode configure,judge should show in camera
     *
     * @return false is not supported,true is supported
     */
    public static boolean shouldDisplayMode(ModeConfiguration configuration) {
        if (configuration == null) {
            return false;
        }
        // 1. according to resourceId, if resourceId is 0 then return false
        boolean shouldDisplay = configuration.getModeIconId() != 0 && configuration.getModeTitleId() != 0;
        shouldDisplay = shouldDisplay && !TextUtils.isEmpty(configuration.getName());
        shouldDisplay = shouldDisplay && (configuration.getStaticModeGroupName() == null
                || configuration.getName().equals(configuration.getStaticModeGroupName()));
        return shouldDisplay;
    }

    /**
     * Processing extended rules, judging whether the function should be ignored.
     *
     * @return true：ignore false：no ignore；
     */
    public static boolean shouldIgnoreFunctionByExtraRule(FunctionPluginWrap functionPlugin, ModePluginWrap targetMode, Boolean isFront) {
        if (functionPlugin == null || targetMode == null) {
            return false;
        }
        // Rule for beauty function.
        boolean isBeautyFunction = "beauty_extension_photo".equals(functionPlugin.getFunctionConfiguration().getName())
            || "beauty_extension_video".equals(functionPlugin.getFunctionConfiguration().getName())
            || "beauty_extension_twins_or_vlog_video".equals(functionPlugin.getFunctionConfiguration().getName());

        // The function is ignored only if it is a beauty function, the mode should refresh to
        // active beauty, and beauty is not opened in that mode for this camera side.
        if (!(isBeautyFunction && PreferencesUtil.shouldRefreshCurrentModeToActiveBeauty(targetMode.getModeConfiguration().getName()))) {
            return false;
        } else {
            return !PreferencesUtil.isBeautyOpenedInMode(targetMode.getModeConfiguration().getName(), isFront);
        }
    }

    /**
     * Sort functions by attach rank
     */
    public static List<FunctionPluginWrap> sortByAttachRank(@NonNull List<FunctionPluginWrap> allFunctions) {
        Log sortedTag = Log.begin(TAG, "sortByAttachRank");
        ArrayList<FunctionPluginWrap> sortedList = new ArrayList<>(10);
        boolean found;
        int rank;
        for (FunctionPluginWrap function : allFunctions) {
            rank = function.getFunctionConfiguration().getAttachRank();
            // Functions with rank Integer.MAX_VALUE are appended straight to the end without a
            // search, so they keep their input order after all ranked ones.
            if (rank == Integer.MAX_VALUE) { // If attach rank is max integer, place it to the end of the list.
                sortedList.add(function);
                continue;
            }
            found = false;
            // Insertion sort over the growing list costs O(n squared), which is fine for the small
            // function lists used here.
            for (int i = 0; i < sortedList.size(); i++) {
                // Find an index to insert the function to the sorted list.
                if (rank < sortedList.get(i).getFunctionConfiguration().getAttachRank()) {
                    sortedList.add(i, function);
                    found = true;
                    break;
                }
            }
            if (!found) { // If cannot find an index, just place is to the end.
                sortedList.add(function);
            }
        }
        sortedTag.end();
        return sortedList;
    }

    /**
     * Update the mode configurations that depend on camera ability
     *
     * @param allModes modes to update
     */
    public static void updateModeConfigurationChangedCameraAbility(@NonNull List<ModePluginWrap> allModes) {
        for (ModePluginWrap mode : allModes) {
            ModePlugin modePlugin = mode.getModePlugin();
            // Only CaptureMode plugins get their configuration refreshed; others are left
            // untouched.
            if (modePlugin instanceof CaptureMode) {
                ((CaptureMode) modePlugin).updateModeConfigurationDependOnCameraAbility();
            }
        }
    }
}
