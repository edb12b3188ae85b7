/*
 * Decides, for a mode change or a front/back flip, whether the camera must be switched as well,
 * and drives the plugin manager and camera controller to do it. switchMode tries these steps in
 * order: a dynamic mode group switch, an early "mode only" answer, substitution of the target's
 * opposite-camera mode, and then a full comparison in switchModeWithCondition that ends with a
 * pro-mode lens check. Camera choice uses either a logical camera id, where -100 means "none", or
 * an int device mode whose bit 0 and bit 0x10 are set by the twins and supported-camera rules. The
 * static log handle is opened by switchMode and closed by the path that finishes it.
 */
package com.huawei.util;

import common.helper.log.util.LogHelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeConfig;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import app.mode3.ModePluginWrap;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ArUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.StorySegmentPersistUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

/**
 * tool help to switch mode.
 *
 */
public class ModeSwitchHelper {

    /**
     * switch succeed with switching mode and camera.
     */
    public static final int SWITCH_RESULT_SWITCH_MODE_AND_CAMERA = 4;

    /**
     * switch succeed with just switching mode.
     */
    public static final int SWITCH_RESULT_SWITCH_MODE = 2;

    /**
     * switch succeed with just switching camera.
     */
    public static final int SWITCH_RESULT_SWITCH_CAMERA = 1;

    /**
     * switch not succeed with switching mode because camera not supported.
     */
    public static final int SWITCH_RESULT_SWITCH_TO_OPPOSITE_MODE = 3;

    /**
     * switch succeed need to switch back before switching mode because camera not supported.
     */
    public static final int SWITCH_RESULT_SWITCH_TO_OPPOSITE_MODE_AND_CAMERA = 5;

    private static final String TAG = "ModeSwitchHelper";

    /**
     * Matched as a substring of the target's configured mode name in isCosplayOrAnimojiMode, not
     * as a full name.
     */
    private static final String COSPLAY_MODE_NAME = "Cosplay";

    private static final String ANIMOJI_MODE_NAME = "Animoji";

    /**
     * Shared by every call: switchMode replaces it on each call, and checkIfOnlySwitchMode,
     * switchModeWithCondition and checkIfWideOrTele call end() on it, so those helpers need
     * switchMode to have assigned it first.
     */
    private static Log log;

    /**
     * Holds only static members, so instances are never created.
     */
    private ModeSwitchHelper() {
    }

    /**
     * True only for a non-null plugin whose static group is the vlog mode; a true result turns off
     * the flip animation and makes isSwitchCameraBetweenBackAndFront answer false.
     */
    private static boolean disableAnimation(ModePluginWrap currentModePlugin) {
        return currentModePlugin != null && "com.huawei.camera2.mode.vlog.VlogMode".equals(
                currentModePlugin.getStaticModeGroupName());
    }

    /**
     * Switch facing to the front camera.
     */
    public static void switchFacing(Activity activity, PluginManagerInterface pluginManager, CameraController cameraController) {
        // Passes toBack = false and no special beauty handling, so the target is always the
        // front-facing characteristics.
        specialModeSwitchFacing(activity, pluginManager, cameraController, false, false);
    }

    /**
     * switch facing camera.
     *
     * @param activity activity
     * @param pluginManager pluginManager
     * @param cameraController cameraController
     * @param toBack back camera.
     * @param useSpecialBeautyMode useSpecialBeautyMode.
     */
    public static void specialModeSwitchFacing(Activity activity, PluginManagerInterface pluginManager, CameraController cameraController, boolean toBack, boolean useSpecialBeautyMode) {
        // Returns before any preference write or camera call, so a null argument leaves the app
        // state unchanged apart from the log line.
        if (activity == null || pluginManager == null || cameraController == null) {
            Log.error(TAG, "switchFacing: activity = " + activity + ", pluginManager = " + pluginManager
                    + ", cameraController = " + cameraController);
            return;
        }

        // Back maps to 2 and front to 1. getTargetCameraIdWhenModeSwitchFacing repeats the same
        // mapping, so the two must stay in step.
        int supportCamera = toBack ? 2 : 1;

        // Asks for a mode that is available on the facing being switched to; with no such mode the
        // method returns without destroying or switching anything.
        ModePluginWrap switchFacingTargetModePlugin = pluginManager.getAvailableMode(null, toBack ? CameraUtil.getBackCameraCharacteristics() : CameraUtil.getFrontCameraCharacteristics(), supportCamera);

        if (switchFacingTargetModePlugin == null) {
            Log.debug(TAG, "specialModeSwitchFacing switchFacingTargetModeName = null");
            return;
        }
        boolean needShowFlipAnim = !disableAnimation(switchFacingTargetModePlugin);
        pluginManager.setNeedShowFlipAnim(needShowFlipAnim);

        // The entry type of the activity keys the persisted preferences; its persisted camera id,
        // defaulting to the back camera name, is copied to the "last camera" slot before the
        // switch begins.
        int cameraId = ActivityUtil.getCameraEntryType(activity);
        String persistCameraId = PreferencesUtil.readPersistCameraId(cameraId, ConstantValue.CAMERA_BACK_NAME);
        PreferencesUtil.writeLastCameraId(cameraId, persistCameraId);
        CameraPerformanceRecorder.onSwitchCamera();

        // The device mode below comes from the persisted mode name (photo mode if none), while the
        // logical id further down comes from the available plugin's name, so the two may refer to
        // different modes.
        String targetModeName = PreferencesUtil.readPersistMode(cameraId, "com.huawei.camera2.mode.photo.PhotoMode");
        int targetDeviceMode;
        // Waits on the preview blur bitmap before the device mode is worked out and the current
        // mode is torn down.
        CapturePreviewUtil.waitBlurBitmapDone(150);
        targetDeviceMode = getTargetDeviceMode(targetModeName, activity, toBack, useSpecialBeautyMode);

        String switchFacingTargetModeName = switchFacingTargetModePlugin.getModeConfiguration().getName();
        LogHelper.logWithTwoStrings("switchFacingTargetModeName = ", switchFacingTargetModeName, "; targetModeName = ", targetModeName, TAG);

        // A result of -100 means no logical camera pairing, so the switch falls back to the device
        // mode.
        int cameraIdWhenModeSwitchFacing = getTargetCameraIdWhenModeSwitchFacing(switchFacingTargetModeName, toBack);
        // Unlike the switchMode paths, the current mode is destroyed before the camera switch
        // here, and nothing is persisted.
        pluginManager.destroyCurrentMode(false, null);
        if (cameraIdWhenModeSwitchFacing != -100) {
            Log.info(TAG, "LOGIC_CAMERA should switchCamera camera id = " + cameraIdWhenModeSwitchFacing);
            cameraController.switchCamera(String.valueOf(cameraIdWhenModeSwitchFacing), true);
        } else {
            cameraController.switchCamera(targetDeviceMode);
        }
        pluginManager.onCameraSwitchBegin();
    }

    /*
     * Judge whether to switch between front and back cameras
     */
    private static boolean isSwitchCameraBetweenBackAndFront(@Nullable ModePluginWrap currentModePlugin,
                                                             ModePluginWrap targetModePlugin, int targetDeviceMode, int currentDeviceMode) {
        // A vlog target never shows a front/back flip, whatever the device modes are.
        if (disableAnimation(targetModePlugin)) {
            return false;
        }
        if (currentModePlugin == null || targetModePlugin == null) {
            // With a plugin missing, only the device modes decide. The result is true only when
            // targetDeviceMode is 0 or 1 and its bit 0 differs from the current mode's bit 0. For
            // example, current 2 and target 1 give 0 ^ 1 = 1, which is true; current 2 and target
            // 3 give 0 ^ 3 = 3, which is false.
            return ((currentDeviceMode & 1) ^ targetDeviceMode) == 1;
        }
        String currentModeName = currentModePlugin.getModeConfiguration().getName();
        String targetModeName = targetModePlugin.getModeConfiguration().getName();
        // If either side is a twins mode, the device-mode test is skipped: only two different
        // split-screen twins modes count as a flip, and every other case involving twins gives
        // false.
        if (ModeUtil.isIxdeZoMode(currentModeName) || ModeUtil.isIxdeZoMode(targetModeName)) {
            if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName)
                    && ModeUtil.isIxdeZoModeWithSplitScreen(targetModeName)) {
                if (currentModeName.equals(targetModeName)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
        return ((currentDeviceMode & 1) ^ targetDeviceMode) == 1;
    }

    /**
     * switch mode. If necessary, switch camera first, then destroy current mode and persist the target mode.
     *
     * @param currentModePlugin current mode plugin
     * @param targetModePlugin    resume plugin
     * @param pluginManager     plugin manager interface
     * @param cameraController  camera controller instance
     */
    public static int switchMode(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, @NonNull CameraController cameraController, int supportCamera) {
        // Opens the log handle that the later steps close with end().
        log = Log.begin(TAG, Log.Domain.WKF, "switchMode");
        // A dynamic group switch has already started the camera switch and destroyed the mode, so
        // the result is "camera switched" (1).
        if (switchModeByDynamicModeGroup(currentModePlugin, targetModePlugin, pluginManager, cameraController, supportCamera)) {
            return SWITCH_RESULT_SWITCH_CAMERA;
        }
        // A null result means "keep going"; a non-null one is the final answer.
        Integer result = checkIfOnlySwitchMode(currentModePlugin, targetModePlugin, supportCamera);
        if (result != null) {
            return result;
        }
        // Result 5 swaps the target for its opposite-camera plugin and goes on with the full
        // check. Result 3 is returned to the caller without any switch made here. The value -1
        // keeps the original target.
        int oppositeMode = switchOppositeCameraMode(currentModePlugin, targetModePlugin, pluginManager, supportCamera);
        if (oppositeMode == SWITCH_RESULT_SWITCH_TO_OPPOSITE_MODE_AND_CAMERA) {
            // handleOppositeCameraMode returns 5 only after finding this plugin non-null and
            // available, so the lookup is expected to succeed.
            targetModePlugin = pluginManager.getModePlugin(targetModePlugin.getModeConfiguration().getOppositeCameraMode());
        } else if (oppositeMode == SWITCH_RESULT_SWITCH_TO_OPPOSITE_MODE) {
            return oppositeMode;
        } else {
            Log.pass();
        }
        return switchModeWithCondition(currentModePlugin, targetModePlugin, pluginManager, cameraController, supportCamera);
    }

    /**
     * specialMode switch by dynamicModeGroup.
     * @param currentModePlugin currentModePlugin
     * @param targetModePlugin ModePluginWrap
     * @param pluginManager PluginManagerInterface
     * @param cameraController CameraController
     * @param supportCamera supportCamera
     * @return return current mode can switch camera in plugin.
     */
    private static boolean switchModeByDynamicModeGroup(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, @NonNull CameraController cameraController, int supportCamera) {
        // Acts only for a target that carries a dynamic mode group; any false return lets
        // switchMode go on with its normal checks.
        if (targetModePlugin == null) {
            return false;
        }
        DynamicModeGroup group = targetModePlugin.getModeGroup();
        if (group == null) {
            return false;
        }
        // The group's current config is the sub-mode about to run, and its target camera drives
        // the comparison.
        ModeConfig next = group.getCurrent();
        int cameraId = LogicCameraModePairUtil.getCameraIdByTargetMode(currentModePlugin, supportCamera);
        int targetCameraId = LogicCameraModePairUtil.getCameraIdByTargetMode(targetModePlugin, next.getTargetCamera());
        // -100 from the logical pairing lookup falls back to the plain logical id for the camera
        // type. The current id, just below, gets the same fallback.
        if (targetCameraId == -100) {
            targetCameraId = CameraType.toLogicalId(next.getTargetCamera());
        }

        if (cameraId == -100) {
            cameraId = CameraType.toLogicalId(supportCamera);
        }
        Log.info(TAG, "targetId = " + targetCameraId + ", currentId =" + cameraId);
        // Entry type 16 is used when the application context is not an Activity.
        int cameraEntryType = 16;
        Context context = AppUtil.getContext();
        if (context instanceof Activity) {
            cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
        }
        // In story mode each segment keeps its own persisted camera id. The target id is first
        // registered as the segment's default and then read back with the same default. If the
        // stored id equals the current id, nothing is switched and false is returned.
        if (CameraUtil.isCameraSwitchSupportedInStoryMode() && isSupportedModeForCameraSwitcher(group, next)) {
            String segmentId = group.getCurrentSegmentId();
            Log.info(TAG, "Story Mode: segmentId = " + segmentId);
            StorySegmentPersistUtil.setDefaultSegmentCameraIdMap(segmentId, String.valueOf(targetCameraId));
            String currentSegmentPersistCameraId = StorySegmentPersistUtil.readPersistCameraIdStoryMode(cameraEntryType, segmentId, String.valueOf(targetCameraId));
            LogHelper.logWithString("Story Mode: currentSegmentPersistCameraId =", currentSegmentPersistCameraId, TAG);
            if (currentSegmentPersistCameraId != null && currentSegmentPersistCameraId.equals(String.valueOf(cameraId))) {
                return false;
            }
            // The mode is persisted before the camera switch so that the camera-switch flow can
            // resume it. The current mode is destroyed last, with the target passed in.
            pluginManager.persistMode(targetModePlugin);
            cameraController.switchCamera(currentSegmentPersistCameraId, true);
            pluginManager.onCameraSwitchBegin();
            pluginManager.destroyCurrentMode(false, targetModePlugin);
            return true;
        }
        // A target camera of -1 means the group config asks for no particular camera. Otherwise
        // the switch happens only when the ids differ, for example current 0 and target 1.
        if (next.getTargetCamera() != -1 && cameraId != targetCameraId) {
            pluginManager.persistMode(targetModePlugin);
            cameraController.switchCamera(String.valueOf(targetCameraId), true);
            pluginManager.onCameraSwitchBegin();
            pluginManager.destroyCurrentMode(false, targetModePlugin);
            return true;
        }
        return false;
    }

    /**
     * Returns null, meaning continue, when a same-group persisted camera read applies or when the
     * target is a different, non-null plugin. Returns 2, "mode only", when the target is null or
     * is the same plugin as the current one.
     */
    @Nullable
    private static Integer checkIfOnlySwitchMode(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, int supportCamera) {
        boolean isReadPersistCamera = isReadPersistCamera(currentModePlugin, targetModePlugin);
        if (isReadPersistCamera) {
            return null;
        }
        if (targetModePlugin != null && currentModePlugin != targetModePlugin) {
            return null;
        }
        Log.info(TAG, Log.Domain.WKF, "currentModePlugin=" + currentModePlugin + ", targetModePlugin=" + targetModePlugin);
        // Even with no camera switch, reselecting a story-group mode may reset the persisted slow
        // motion mode and fps.
        resetSlowMotionFpsInStoryMode(currentModePlugin, targetModePlugin, supportCamera);
        log.end();
        return SWITCH_RESULT_SWITCH_MODE;
    }

    /*
     * Determine whether the need to read the camera id value of persistence
     */
    private static boolean isReadPersistCamera(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin) {
        // True only when the current plugin has a static group name and no dynamic group, the
        // target shares that static group name, and the target's mode name allows camera switching
        // inside the group. A null current plugin always gives false.
        if (currentModePlugin == null) {
            return false;
        }
        String currentModeSwitcherGroupName = currentModePlugin.getStaticModeGroupName();
        String targetModeName = targetModePlugin.getModePlugin().getMode().getModeName();

        // The mode's own name wins; the configured name is used only when the mode reports none.
        if (targetModeName == null) {
            ModeConfiguration configuration = targetModePlugin.getModePlugin().getConfiguration().getModeConfiguration();
            if (configuration != null) {
                targetModeName = configuration.getName();
            }
        }

        if (currentModeSwitcherGroupName != null && currentModePlugin.getModeGroup() == null) {
            if (currentModeSwitcherGroupName.equals(targetModePlugin.getStaticModeGroupName())
                    && IntegratedModeUtil.isSupportCameraSwitchInModeGroup(targetModeName)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Determine whether to switch the camera to a target mode
     */
    private static boolean judgeShouldSwitchCamera(@Nullable ModePluginWrap currentModePlugin,
                                                   ModePluginWrap targetModePlugin, int currentCameraMode, int targetCameraMode, int supportCamera) {
        // The checks run in order and the first match wins: a changed camera mode, a Qualcomm dual
        // case (target mode 4, with the back camera needing a switch on the same camera), a
        // mismatch in the supported-camera mask, and then the underwater rule.
        if (targetCameraMode != currentCameraMode) {
            Log.debug(TAG, "deviceMode changed, switching camera");
            return true;
        }
        if (CustomConfigurationUtil.isQualcommPlatform() && (targetCameraMode == 4) &&
                CameraMtkUtil.isNeedSwitchCameraAtSameCamera(CameraUtil.getBackCameraCharacteristics())) {
            Log.debug(TAG, "target and current device mode is dual mode, switching camera");
            return true;
        }
        if (targetModePlugin == null || targetModePlugin.getModeConfiguration() == null) {
            return false;
        }
        // A mask of 0 means every camera is supported. Otherwise a mask sharing no bit with
        // supportCamera forces a switch; for example, mask 2 and supportCamera 1 give 2 & 1 = 0,
        // so the camera is switched.
        if ((targetModePlugin.getModeConfiguration().getSupportedCamera() != 0)
                && ((targetModePlugin.getModeConfiguration().getSupportedCamera() & supportCamera) == 0)) {
            Log.debug(TAG, "supportedCamera not match, switching camera");
            return true;
        }
        if (LogHelper.isModeNamed(targetModePlugin, "com.huawei.camera2.mode.underwater.UnderWaterMode")) {
            return isSwitchCameraForUnderWater(currentModePlugin, supportCamera);
        }
        return false;
    }

    /*
     * Determine whether to switch the camera to a target mode while using twins video mode
     */
    private static boolean judgeShouldSwitchCameraForTwins(@Nullable ModePluginWrap currentModePlugin,
                                                           ModePluginWrap targetModePlugin) {
        // Always false when front/back video is not supported or either plugin is null. Otherwise
        // the rule set depends on whether twins supports physical cameras.
        if (currentModePlugin == null || targetModePlugin == null) {
            return false;
        }
        String currentModeName = currentModePlugin.getModeConfiguration().getName();
        String targetModeName = targetModePlugin.getModeConfiguration().getName();
        boolean shouldSwitchCamera = false;
        if (CameraUtil.isFrontBackVideoSupported()) {
            if (CameraUtil.isTwinsSupportPhyCam()) {
                shouldSwitchCamera = isSwitchCameraForIxdeZoModeWithPhysical(currentModeName, targetModeName);
            } else {
                shouldSwitchCamera = isSwitchCameraForIxdeZoMode(currentModeName, targetModeName);
            }
        }
        return shouldSwitchCamera;
    }

    /*
     * Determine whether to switch the camera while using twins video mode
     */
    private static boolean isSwitchCameraForIxdeZoMode(String currentModeName, String targetModeName) {
        // Two different twins modes do not switch. The same twins mode on both sides falls through
        // to the in/out test, which is also false, so the only true result is when exactly one
        // side is a twins mode.
        if (ModeUtil.isIxdeZoMode(currentModeName) && ModeUtil.isIxdeZoMode(targetModeName)) {
            if (!currentModeName.equals(targetModeName)) {
                Log.info(TAG, "twins inner, not should switch camera");
                return false;
            }
        }
        if (isSwitchInOrOutIxdeZo(currentModeName, targetModeName)) {
            return true;
        }
        return false;
    }

    /*
     * Determine whether to switch the camera while using twins video mode with physical cameras
     */
    private static boolean isSwitchCameraForIxdeZoModeWithPhysical(
            String currentModeName, String targetModeName) {
        // Moving between two different picture-in-picture modes keeps the camera. Moving between
        // picture-in-picture and split screen, in either direction, or between two different
        // split-screen modes switches it. All remaining cases use the in/out test.
        if (ModeUtil.isIxdeZoModeWithPicInPic(currentModeName) && ModeUtil.isIxdeZoModeWithPicInPic(targetModeName)) {
            if (!currentModeName.equals(targetModeName)) {
                Log.info(TAG, "twins pip mode, not should switch camera");
                return false;
            }
        } else if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName) && ModeUtil.isIxdeZoModeWithPicInPic(targetModeName) || ModeUtil.isIxdeZoModeWithPicInPic(currentModeName) && ModeUtil.isIxdeZoModeWithSplitScreen(targetModeName)) {
            Log.info(TAG, "twins pic and split, should switch camera");
            return true;
        } else if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName) && ModeUtil.isIxdeZoModeWithSplitScreen(targetModeName)) {
            if (!currentModeName.equals(targetModeName)) {
                Log.info(TAG, "twins split mode, should switch camera");
                return true;
            }
        }
        if (isSwitchInOrOutIxdeZo(currentModeName, targetModeName)) {
            return true;
        }
        return false;
    }

    /*
     * Determine whether to switch oppositeCamera mode.
     */
    private static int switchOppositeCameraMode(ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, int supportCamera) {
        // Twins targets never get an opposite-mode substitution when front/back video is
        // supported. Only a target whose non-zero supported mask misses supportCamera goes on to
        // handleOppositeCameraMode; every other case gives -1.
        String modeName = targetModePlugin.getModeConfiguration().getName();
        if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(modeName)) {
            return -1;
        }
        int supportedCamera = targetModePlugin.getModeConfiguration().getSupportedCamera();
        if (supportedCamera != 0 && ((supportedCamera & supportCamera) == 0)) {
            return handleOppositeCameraMode(currentModePlugin, targetModePlugin, pluginManager, supportCamera);
        }
        return -1;
    }

    /**
     * True only for the story dynamic group, and only when the next sub-mode is neither of the two
     * excluded modes; it gates the per-segment camera persistence.
     */
    private static boolean isSupportedModeForCameraSwitcher(DynamicModeGroup group, ModeConfig next) {
        return group.getName().equals("DynamicStoryModeGroup") && !next.getModeName().equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode") && !next.getModeName().equals("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode");
    }

    /**
     * Determine whether to switch mode while using twins video mode
     *
     * @param currentModePlugin current mode plugin
     * @param targetModePlugin resume mode plugin
     * @param targetDeviceMode target device mode
     */
    private static int switchTargetDeviceMode(ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, int targetDeviceMode, int supportCamera) {
        // A supported-camera mismatch sets bit 0 of the device mode, so 2 becomes 3. This is the
        // same mask test as in judgeShouldSwitchCamera.
        if ((targetModePlugin.getModeConfiguration().getSupportedCamera() != 0)
                && ((targetModePlugin.getModeConfiguration().getSupportedCamera() & supportCamera) == 0)) {
            Log.debug(TAG, "supportedCamera not match, switching camera");
            targetDeviceMode |= 1;
        }
        // Cosplay and Animoji targets skip the twins bit adjustments.
        if (isCosplayOrAnimojiMode(targetModePlugin)) {
            return targetDeviceMode;
        } else {
            return getTargetDeviceModeForIxdeZo(currentModePlugin, targetModePlugin, targetDeviceMode);
        }
    }

    private static boolean isCosplayOrAnimojiMode(ModePluginWrap modePlugin) {
        String name = modePlugin.getModeConfiguration().getName();
        boolean isCosplay;
        boolean isAnimoji;
        isCosplay = name.contains(COSPLAY_MODE_NAME) && !ArUtil.isCosplayModeEnabled();
        isAnimoji = name.contains(ANIMOJI_MODE_NAME) && (ArUtil.isAnimojiModeEnabled() || ArUtil.isAr3dAnimojiModeEnabled() || ArUtil.isQmojiModeEnabled(AppUtil.getContext()));
        // Java precedence makes this (integrated && isCosplay) || isAnimoji, so an Animoji match
        // counts whether or not the group is an integrated mode.
        return IntegratedModeUtil.isIntegratedMode(IntegratedModeUtil.getSubModeName(modePlugin.getModeGroupName())) && isCosplay || isAnimoji;
    }

    private static int getTargetDeviceModeForIxdeZo(ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, int targetDeviceMode) {
        // When front/back video is not supported, the device mode is returned unchanged.
        if (CameraUtil.isFrontBackVideoSupported()) {
            // A null current plugin gives a null name, which is passed on to isIxdeZoMode.
            String currentModeName = (currentModePlugin != null) ? currentModePlugin.getModeConfiguration().getName() : null;
            if (ModeUtil.isIxdeZoMode(currentModeName)) {
                LogHelper.logWithString("switch from twins video ", currentModeName, TAG);
                // Bit 0x10 is set whenever the source or the target is a twins video mode. Bit 0
                // is then forced on for front/back twins and cleared for WBIxdeZoMode. For
                // example, 2 becomes 0x13 for the front/back target.
                targetDeviceMode |= 0x10;
            }
            String targetModeName = targetModePlugin.getModeConfiguration().getName();
            if (ModeUtil.isIxdeZoMode(targetModeName)) {
                LogHelper.logWithString("switch to twins ", targetModeName, TAG);
                targetDeviceMode |= 0x10;
            }
            if (ModeUtil.isIxdeZoModeWithFrontBackCamera(targetModeName)) {
                Log.info(TAG, "switch to twins, target is front back");
                targetDeviceMode |= 1;
            } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(targetModeName)) {
                targetDeviceMode &= ~1;
            } else {
                Log.pass();
            }
        }
        return targetDeviceMode;
    }

    /**
     * True exactly when one of the two names is a twins mode and the other is not.
     */
    private static boolean isSwitchInOrOutIxdeZo(String currentModeName, String targetModeName) {
        if (ModeUtil.isIxdeZoMode(currentModeName) && !ModeUtil.isIxdeZoMode(targetModeName)) {
            Log.info(TAG, "twins to non-twins, should switch camera");
            return true;
        } else if (!ModeUtil.isIxdeZoMode(currentModeName) && ModeUtil.isIxdeZoMode(targetModeName)) {
            Log.info(TAG, "non-twins to twins, should switch camera");
            return true;
        }
        return false;
    }

    private static int getTargetDeviceMode(String targetModeName, Activity activity, boolean toBack,
                                           boolean useSpecialBeautyMode) {
        Log.info(TAG, "getTargetDeviceMode curModeName=" + targetModeName);
        int targetDeviceMode;
        // With both front/back and dual back video supported, the two twins modes get the fixed
        // values 144 and 145, returned as they are without the bit 0 step below.
        if (CameraUtil.isFrontBackVideoSupported()) {
            if (CameraUtil.isDualBackVideoSupported()) {
                if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(targetModeName)) {
                    return 144;
                } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(targetModeName)) {
                    return 145;
                } else {
                    Log.pass();
                }
            }
        }
        // The beauty helper, which also takes the facing, is used only for the two beauty modes
        // and only when the caller asks for special beauty handling.
        if (("com.huawei.camera2.mode.beauty.BeautyMode".equals(targetModeName)
                || "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(targetModeName)) && useSpecialBeautyMode) {
            targetDeviceMode = CameraUtilHelper.getBeautyModeDeviceMode(targetModeName, toBack, activity);
        } else {
            targetDeviceMode = CameraUtilHelper.getDeviceMode(targetModeName, activity);
        }
        // Bit 0 is always set on this path; for example, a device mode of 2 from the helper
        // becomes 3.
        targetDeviceMode |= 1;
        return targetDeviceMode;
    }

    /*
     * Get the camera id that mode corresponding
     */
    private static int getTargetCameraIdByMode(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, int supportCamera, boolean isReadPersistCamera) {
        // Twins targets always use device-mode switching, never a logical id.
        if (targetModePlugin != null && ModeUtil.isIxdeZoMode(targetModePlugin.getModeConfiguration().getName())) {
            return -100;
        }
        // If is the same mode group, just read persist camera id from the current activity
        if (isReadPersistCamera) {
            Context context = currentModePlugin.getContext();
            if (context instanceof Activity) {
                int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
                String persistCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME);
                int cameraId = -100;
                try {
                    // A persisted id that is not a number leaves the result at -100. If the
                    // context is not an Activity, the code falls through to the normal comparison.
                    cameraId = Integer.parseInt(persistCameraId);
                } catch (NumberFormatException e) {
                    Log.warn(TAG, " getpersist camera ID failed");
                }
                return cameraId;
            }
        }
        // Get current camera id
        String currentModeName = "";
        int currentCameraId = -100;
        if (currentModePlugin != null) {
            currentModeName = currentModePlugin.getModeConfiguration().getName();
            currentCameraId = LogicCameraModePairUtil.getCameraIdByMode(currentModeName, supportCamera);
        }

        // Get target camera id
        int targetCameraId = -100;
        if (targetModePlugin != null) {
            targetCameraId = LogicCameraModePairUtil.getCameraIdByTargetMode(targetModePlugin, supportCamera);
            LogHelper.logWithInt("LOGIC_CAMERA switchMode camera id = ", targetCameraId, TAG);
        } else {
            Log.error(TAG, "LOGIC_CAMERA targetModePlugin is null");
        }

        // Determine whether need to switch camera id or not
        if (targetCameraId != currentCameraId && targetCameraId != -100) {
            return targetCameraId;
        }
        return -100;
    }

    /*
     * Get the camera id that mode corresponding to while using switchfacing to toBack
     */
    private static int getTargetCameraIdWhenModeSwitchFacing(String targetModeName, boolean toBack) {
        if (ModeUtil.isIxdeZoMode(targetModeName)) {
            return -100;
        }
        int supportCamera = toBack ? 2 : 1;
        int targetCameraId = -100;
        // Get target camera id
        if (targetModeName != null) {
            targetCameraId = LogicCameraModePairUtil.getCameraIdByMode(targetModeName, supportCamera);
            LogHelper.logWithInt("LOGIC_CAMERA switchMode camera id = ", targetCameraId, TAG);
        } else {
            Log.error(TAG, "LOGIC_CAMERA targetModePlugin is null");
        }
        return targetCameraId;
    }

    /**
     * reset slowMotion fps if needed
     *
     * @param shouldSwitchCamera shouldSwitchCamera
     * @param supportCamera Supported Camera
     */
    private static void resetSlowMotionFpsIfNeed(boolean shouldSwitchCamera, int supportCamera) {
        if (shouldSwitchCamera && (supportCamera == 2)) {
            Log.info(TAG, "resetSlowMotionFpsIfNeed ignore");
            return;
        }
        Log.debug(TAG, "resetSlowMotionFpsIfNeed: " + supportCamera);

        // Where front slow motion exists, supportCamera 2 selects the plain slow motion mode at
        // 120 fps with its default resolution. Any other value selects the default slow motion
        // name with the back camera's default fps.
        if (CameraUtil.isFrontSlowMotionSupport()) {
            if (supportCamera == 2) {
                SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode", String.valueOf(120));
                CameraResolutionUtil.setSlowMotionDefaultResolution();
                Log.debug(TAG, "onCameraOpened: front");
            } else {
                SlowMotionUtil.writePersistModeAndVideoFps(SlowMotionUtil.getDefaultSlowMotionName(), CameraUtil.getDefaultBackSlowMotionFps());
                CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultBackSlowMotionFps());
                Log.debug(TAG, "onCameraOpened: back");
            }
            return;
        }

        // The super slow motion default is kept only when the back camera supports it, it is not
        // disabled, and the default fps parses to at least 480; for example, a default of "960"
        // keeps it. Anything else falls back to plain slow motion at 120.
        if (CameraUtil.isSuperSlowMotionSupported(CameraUtil.getBackCameraCharacteristics()) && !AppUtil.isSuperSlowMotionDisable(0)
                && SecurityUtil.parseInt(CameraUtil.getDefaultBackSlowMotionFps()) >= 480) {
            SlowMotionUtil.writePersistModeAndVideoFps(SlowMotionUtil.getDefaultSlowMotionName(), CameraUtil.getDefaultBackSlowMotionFps());
            CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultBackSlowMotionFps());
            Log.debug(TAG, "The front camera is not supported. Reset to the rear camera super slow motion.");
        } else {
            SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode", String.valueOf(120));
            CameraResolutionUtil.setSuperSlowMotionResolution(String.valueOf(120));
            Log.debug(TAG, "The front camera is not supported. Reset to the rear camera slow motion.");
        }
    }

    /*
     * reset slow motion fps when switching to a mode of the StoryMode group
     */
    private static void resetSlowMotionFpsInStoryMode(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, int supportCamera) {
        if (targetModePlugin != null && "com.huawei.camera2.mode.story.StoryMode".equals(IntegratedModeUtil.getSubModeName(targetModePlugin.getModeGroupName()))) {
            boolean shouldSwitchCamera = judgeShouldSwitchCameraForTwins(currentModePlugin, targetModePlugin);
            resetSlowMotionFpsIfNeed(shouldSwitchCamera, (supportCamera == 2) ? 1 : 2);
        }
    }

    /**
     * Returns 5 when the opposite mode also needs a logical id change and 3 when it does not.
     * Returns -1 when the opposite mode has no name, no plugin, or is not available.
     */
    private static int handleOppositeCameraMode(ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, int supportCamera) {
        String oppositeMode = targetModePlugin.getModeConfiguration().getOppositeCameraMode();
        if (oppositeMode == null) {
            return -1;
        }
        ModePluginWrap oppositeModePlugin = pluginManager.getModePlugin(oppositeMode);
        if (oppositeModePlugin != null && pluginManager.isModeAvailable(oppositeModePlugin)) {
            // Passing false skips the persisted-camera branch and compares logical ids directly.
            int targetCameraId = getTargetCameraIdByMode(currentModePlugin, oppositeModePlugin, supportCamera, false);
            if (targetCameraId != -100) {
                Log.debug(TAG, "supportedCamera not match, need switch camera before switch oppositeCameraMode");
                return SWITCH_RESULT_SWITCH_TO_OPPOSITE_MODE_AND_CAMERA;
            } else {
                Log.debug(TAG, "supportedCamera not match, switching oppositeCameraMode");
                return SWITCH_RESULT_SWITCH_TO_OPPOSITE_MODE;
            }
        }
        return -1;
    }


    /**
     * Determine whether to switch camera to a target mode
     *
     * @param currentModePlugin current mode plugin
     * @param targetModePlugin  resume mode plugin
     * @param pluginManager     plugin manager interface
     * @param cameraController  camera controller instance
     */
    private static int switchModeWithCondition(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, @NonNull CameraController cameraController, int supportCamera) {
        int targetCameraMode = targetModePlugin.getCameraMode();
        // With no current plugin, camera mode 2 stands in for the current camera mode in every
        // comparison below.
        int currentCameraMode = (currentModePlugin == null) ? 2
                : currentModePlugin.getCameraMode();
        boolean isReadPersistCameraMode = isReadPersistCamera(currentModePlugin, targetModePlugin);
        boolean shouldSwitchCamera = judgeShouldSwitchCamera(currentModePlugin, targetModePlugin, currentCameraMode, targetCameraMode, supportCamera);
        boolean shouldSwitchCameraForTwins = judgeShouldSwitchCameraForTwins(currentModePlugin, targetModePlugin);
        int targetCameraId = getTargetCameraIdByMode(currentModePlugin, targetModePlugin, supportCamera, isReadPersistCameraMode);
        LogHelper.logBuilderWithInt(new StringBuilder().append("shouldSwitchCamera = ").append(shouldSwitchCamera)
                .append(", twins=").append(shouldSwitchCameraForTwins).append(", targetCameraId = "), targetCameraId, TAG);

        if (isReadPersistCameraMode || shouldSwitchCamera || shouldSwitchCameraForTwins
                || targetCameraId != -100) {
            if (shouldSwitchCamera || shouldSwitchCameraForTwins) {
                // The twins flag, not shouldSwitchCamera, is passed as the switch argument, so the
                // reset is skipped only when the twins rule fired and supportCamera is 2.
                resetSlowMotionFpsIfNeed(shouldSwitchCameraForTwins, supportCamera);
            }
            int targetDeviceMode = switchTargetDeviceMode(currentModePlugin, targetModePlugin, targetCameraMode, supportCamera);
            boolean shouldSwitchCameraBetweenBackAndFront = isSwitchCameraBetweenBackAndFront(currentModePlugin,
                    targetModePlugin, targetDeviceMode, currentCameraMode);
            pluginManager.setNeedShowFlipAnim(shouldSwitchCameraBetweenBackAndFront);
            // The target is persisted before the switch call so that it survives even when the
            // switch call returns false.
            pluginManager.persistMode(targetModePlugin);
            boolean shouldCancel = false;
            // A logical id, when there is one, takes priority over the device mode.
            if (targetCameraId != -100) {
                Log.info(TAG, "LOGIC_CAMERA should switchCamera camera id = " + targetCameraId);
                shouldCancel = cameraController.switchCamera(String.valueOf(targetCameraId), true);
            } else {
                shouldCancel = cameraController.switchCamera(targetDeviceMode);
            }
            // Starting the switch and destroying the current mode happen only when the controller
            // reports true; otherwise the code goes on to the pro-mode check.
            if (shouldCancel) {
                pluginManager.onCameraSwitchBegin();
                pluginManager.destroyCurrentMode(false, targetModePlugin);
                log.end();
                return SWITCH_RESULT_SWITCH_CAMERA;
            }
        }
        if (checkIfWideOrTele(currentModePlugin, targetModePlugin, pluginManager, cameraController)) {
            return SWITCH_RESULT_SWITCH_CAMERA;
        }
        log.end();
        return SWITCH_RESULT_SWITCH_MODE;
    }

    private static boolean checkIfWideOrTele(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, @NonNull CameraController cameraController) {
        // When leaving pro mode on one of the rear lenses, switch to the back camera first
        if (currentModePlugin != null) {
            String currentModeName = currentModePlugin.getModeConfiguration().getName();
            String targetModeName = targetModePlugin.getModeConfiguration().getName();
            boolean shouldCancel = false;
            SilentCameraCharacteristics csc = null;
            // Only a CameraService controller exposes its open camera's characteristics; any other
            // controller, or null characteristics, gives false.
            if (cameraController instanceof CameraService) {
                csc = ((CameraService) cameraController).getCameraCharacteristics();
            }
            if (csc == null) {
                return shouldCancel;
            }
            SilentCameraCharacteristics back = GlobalCameraManager.getInstance().getCameraCharacteristics(4);
            SilentCameraCharacteristics frontTele = GlobalCameraManager.getInstance().getCameraCharacteristics(5);
            SilentCameraCharacteristics frontSuperTele = GlobalCameraManager.getInstance().getCameraCharacteristics(6);
            // Compared by reference against the characteristics cached for ids 4, 5 and 6, so
            // equal but separate objects would not match.
            boolean shouldSwitchCamera = back == csc || frontTele == csc || frontSuperTele == csc;
            // Applies only when leaving pro photo mode for a mode with a different name. Here the
            // camera switch comes before persistMode, and the mode is destroyed with a null
            // target.
            if (currentModeName.equals("com.huawei.camera2.mode.prophoto.ProPhotoMode") && shouldSwitchCamera && !currentModeName.equals(targetModeName)) {
                Log.info(TAG, "switchMode from pro mode");
                cameraController.switchCamera(HwCameraAdapterWrap.getCameraAbility().getBackCameraName(), true);
                shouldCancel = true;
                pluginManager.persistMode(targetModePlugin);
                pluginManager.onCameraSwitchBegin();
                pluginManager.destroyCurrentMode(false, null);
                log.end();
            }
            return shouldCancel;
        }
        return false;
    }

    /**
     * No switch is needed for supportCamera 2 or when the current mode is already underwater
     * recording; every other case switches.
     */
    private static boolean isSwitchCameraForUnderWater(ModePluginWrap currentModePlugin, int supportCamera) {
        if (supportCamera == 2) {
            return false;
        }
        if (currentModePlugin != null
                && currentModePlugin.getModeConfiguration() != null
                && LogHelper.isModeNamed(currentModePlugin, "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode")) {
            return false;
        }
        Log.debug(TAG, "need switch camera to enter under water mode");
        return true;
    }
}
