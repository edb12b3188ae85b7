/*
 * Decides whether a camera mode change or a facing flip needs the camera device switched, and then
 * drives the plugin manager and camera controller to do it. switchMode first handles targets that
 * carry a dynamic mode group, switching by per-segment or per-mode logical camera ids. Otherwise
 * it weighs device modes, supported-camera masks, twins mode families (names ModeUtil.isIxdeZoMode
 * accepts) and persisted vlog groups. From these it switches by logical id, switches by
 * device-mode bit mask, or leaves the switch to the caller through its return code.
 * specialModeSwitchFacing builds a device mode from the persisted mode name and flips to the
 * opposite side. A switch is completed by onCameraSwitchBegin and destroyCurrentMode on the plugin
 * manager.
 */
package app.shortcut;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import appflags.DebugLogger;
import app.mode3.ModePluginWrap;
import mivovia.material.HwCameraAdapterWrap;
import boottime.HardBootTracker;
import surfaceinfo.FeatureSwitch;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeConfig;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraPerformanceRecorder;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SlowMotionUtil;
import com.huawei.camera2.utils.StorySegmentPersistUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.util.FlipDirection;

/**
 * Holds only static helpers and the SwitchParams holder; -100 is used throughout as the "no
 * logical camera id" sentinel, which makes callers switch by device mode instead of by id.
 */
public final class CameraModeSwitcher {

    /**
     * Trace opened at the start of each switchMode call and ended on its finishing paths; being
     * static, it is shared by every call, so overlapping calls would overwrite one another's
     * trace.
     */
    private static Log modeSwitchTrace;

    /**
     * Returns true when moving between the two modes needs a camera switch because of twins mode
     * rules; either plugin being null, or front-back video being unsupported, gives false.
     */
    private static boolean shouldSwitchCameraForTwins(ModePluginWrap wrapCurrent, ModePluginWrap wrapTarget) {
        if (wrapCurrent != null && wrapTarget != null) {
            ModeConfiguration configCurrent = wrapCurrent.getModeConfiguration2();
            String currentModeName = configCurrent.getName();
            ModeConfiguration configTarget = wrapTarget.getModeConfiguration2();
            String targetModeName = configTarget.getName();
            if (!CameraUtil.isFrontBackVideoSupported()) {
                return false;
            }
            // Without physical-camera twins support, moving between two different twins modes
            // stays on the same camera, and only a twins/non-twins change switches.
            if (!CameraUtil.isTwinsSupportPhyCam()) {
                if (ModeUtil.isIxdeZoMode(currentModeName) && ModeUtil.isIxdeZoMode(targetModeName) && !currentModeName.equals(targetModeName)) {
                    Log.info("x", "twins inner, not should switch camera");
                    return false;
                }
                return isTwinsSwitchNeeded(currentModeName, targetModeName);
            }
            // Within one picture-in-picture family (front-back, back-back or front-front), two
            // different names do not switch; equal names fall through to the final check, which
            // returns false because both are twins modes.
            if ((ModeUtil.isIxdeZoModeWithPicInPicFrontBack(currentModeName) && ModeUtil.isIxdeZoModeWithPicInPicFrontBack(targetModeName)) || (ModeUtil.isIxdeZoModeWithPicInPicBackBack(currentModeName) && ModeUtil.isIxdeZoModeWithPicInPicBackBack(targetModeName)) || (ModeUtil.isIxdeZoModeWithPicInPicFrontFront(currentModeName) && ModeUtil.isIxdeZoModeWithPicInPicFrontFront(targetModeName))) {
                if (!currentModeName.equals(targetModeName)) {
                    Log.info("x", "twins pip mode, not should switch camera");
                    return false;
                }
            }
            // Crossing between different picture-in-picture families always switches, for example
            // front-back to back-back.
            if ((ModeUtil.isIxdeZoModeWithPicInPicFrontBack(currentModeName) && (ModeUtil.isIxdeZoModeWithPicInPicBackBack(targetModeName) || ModeUtil.isIxdeZoModeWithPicInPicFrontFront(targetModeName))) || (ModeUtil.isIxdeZoModeWithPicInPicBackBack(currentModeName) && (ModeUtil.isIxdeZoModeWithPicInPicFrontBack(targetModeName) || ModeUtil.isIxdeZoModeWithPicInPicFrontFront(targetModeName))) || (ModeUtil.isIxdeZoModeWithPicInPicFrontFront(currentModeName) && (ModeUtil.isIxdeZoModeWithPicInPicFrontBack(targetModeName) || ModeUtil.isIxdeZoModeWithPicInPicBackBack(targetModeName)))) {
                Log.info("x", "twins different pic and pic, should switch camera");
                return true;
            }
            // Switching between any split-screen and any picture-in-picture twins mode needs a new
            // camera, in either direction.
            if ((ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName) && ModeUtil.isIxdeZoModeWithPicInPic(targetModeName)) || (ModeUtil.isIxdeZoModeWithPicInPic(currentModeName) && ModeUtil.isIxdeZoModeWithSplitScreen(targetModeName))) {
                Log.info("x", "twins pic and split, should switch camera");
                return true;
            }
            // Two different split-screen twins modes switch, unlike the picture-in-picture case
            // above.
            if (ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName) && ModeUtil.isIxdeZoModeWithSplitScreen(targetModeName)) {
                if (!currentModeName.equals(targetModeName)) {
                    Log.info("x", "twins split mode, should switch camera");
                    return true;
                }
            }
            // Remaining pairs reduce to the twins/non-twins test.
            return isTwinsSwitchNeeded(currentModeName, targetModeName);
        }
        return false;
    }

    /**
     * Rewrites the persisted slow-motion mode, frame rate and resolution after a camera switch;
     * the value written depends on cameraType and on whether front slow motion or super slow
     * motion is available.
     */
    private static void resetSlowMotionFps(int cameraType, boolean twinsCameraSwitch) {
        // A twins switch with cameraType 2 keeps the stored slow-motion settings untouched.
        if (twinsCameraSwitch && cameraType == 2) {
            Log.info("x", "resetSlowMotionFpsIfNeed ignore");
            return;
        }
        Log.debug("x", "resetSlowMotionFpsIfNeed: " + cameraType);
        // With front slow motion, cameraType 2 stores the plain SlowMotionMode at 120 fps, and any
        // other type stores the default slow-motion name with the back default fps.
        if (CameraUtil.isFrontSlowMotionSupport()) {
            if (cameraType == 2) {
                SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode", String.valueOf(120));
                CameraResolutionUtil.setSlowMotionDefaultResolution();
                Log.debug("x", "onCameraOpened: front");
            } else {
                SlowMotionUtil.writePersistModeAndVideoFps(SlowMotionUtil.getDefaultSlowMotionName(), CameraUtil.getDefaultBackSlowMotionFps());
                CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultBackSlowMotionFps());
                Log.debug("x", "onCameraOpened: back");
            }
        } else if (!AppUtil.isSuperSlowMotionDisable(0)) {
            SlowMotionUtil.writePersistModeAndVideoFps(SlowMotionUtil.getDefaultSlowMotionName(), CameraUtil.getDefaultBackSlowMotionFps());
            CameraResolutionUtil.setSuperSlowMotionResolution(CameraUtil.getDefaultBackSlowMotionFps());
            Log.debug("x", "The front camera is not supported. Reset to default slow motion.");
        } else {
            SlowMotionUtil.writePersistModeAndVideoFps("com.huawei.camera2.mode.slowmotion.SlowMotionMode", String.valueOf(120));
            CameraResolutionUtil.setSuperSlowMotionResolution(String.valueOf(120));
            Log.debug("x", "The front camera is not supported. Reset to the rear camera slow motion.");
        }
    }

    /**
     * Carries the inputs of specialModeSwitchFacing; the three references are fixed at
     * construction, while the facing, beauty and flip settings are set afterwards with their
     * setters.
     */
    public static final class SwitchParams {
        private final Activity activity;
        private final PluginManagerInterface pluginManager;
        private final CameraController cameraController;
        /**
         * Names the side currently in use: true makes specialModeSwitchFacing look up a mode on
         * the back characteristics.
         */
        private boolean frontCamera = false;
        /**
         * Only consulted when the persisted mode is BeautyMode or FrontSubPortraitBokehMode, where
         * it selects the beauty device mode path.
         */
        private boolean beautyEnabled = false;
        /**
         * The default flip direction is bottom-to-top on car products and left-to-right elsewhere;
         * setFlipDirection overrides it.
         */
        private FlipDirection flipDirection = ProductTypeUtil.isCarProduct() ? FlipDirection.FLIP_DIRECTION_DOWN2UP
                : FlipDirection.FLIP_DIRECTION_LEFT2RIGHT;

        public SwitchParams(Activity activity, PluginManagerInterface pluginManager, CameraController cameraController) {
            this.activity = activity;
            this.pluginManager = pluginManager;
            this.cameraController = cameraController;
        }

        public final void setFlipDirection(FlipDirection flipDirection) {
            this.flipDirection = flipDirection;
        }

        public final void setFrontCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
        }

        public final void setBeautyEnabled(boolean beautyEnabled) {
            this.beautyEnabled = beautyEnabled;
        }
    }

    /**
     * Flips to the opposite camera side and reopens the persisted mode there. It aborts with a log
     * if any of the three references is null, or if the plugin manager has no available mode for
     * the opposite side.
     */
    public static void specialModeSwitchFacing(@NonNull SwitchParams switchParams) {
        Activity activity = switchParams.activity;
        PluginManagerInterface pluginManager = switchParams.pluginManager;
        CameraController cameraController = switchParams.cameraController;
        if (activity == null || pluginManager == null || cameraController == null) {
            Log.error("x", "switchFacing: activity = " + activity + ", pluginManager = " + pluginManager + ", cameraController = " + cameraController);
            return;
        }
        // Id and characteristics are taken for the opposite side, so frontCamera true asks for a
        // mode on the back characteristics with id 2.
        int oppositeCameraId = switchParams.frontCamera ? 2 : 1;
        SilentCameraCharacteristics characteristics = switchParams.frontCamera ? CameraUtil.getBackCameraCharacteristics() : CameraUtil.getFrontCameraCharacteristics();
        ModePluginWrap wrapTarget = pluginManager.getAvailableMode(null, characteristics, oppositeCameraId);
        if (wrapTarget == null) {
            Log.debug("x", "specialModeSwitchFacing switchFacingTargetModeName = " + null);
            return;
        }
        // true ^ x is !x, so the flip animation is requested unless the target belongs to the vlog
        // group or is a twins mode.
        pluginManager.setNeedShowFlipAnim(true ^ ("com.huawei.camera2.mode.vlog.VlogMode".equals(wrapTarget.getStaticModeGroupName()) || ModeUtil.isIxdeZoMode(wrapTarget.getModeConfiguration2().getName())));
        pluginManager.setFlipAnimDirection(switchParams.flipDirection);
        int entryType = ActivityUtil.getCameraEntryType(activity);
        // The current persisted camera id is copied into the last-camera-id slot for this entry
        // type before anything is switched.
        PreferencesUtil.writeLastCameraId(entryType, PreferencesUtil.readPersistCameraId(entryType, ConstantValue.CAMERA_BACK_NAME));
        CameraPerformanceRecorder.onSwitchCamera();
        // The device mode is derived from the persisted mode name, defaulting to PhotoMode, rather
        // than from wrapTarget.
        String currentModePluginName = PreferencesUtil.readPersistMode(entryType, "com.huawei.camera2.mode.photo.PhotoMode");
        Activity activity2 = switchParams.activity;
        boolean frontCamera = switchParams.frontCamera;
        boolean beautyEnabled = switchParams.beautyEnabled;
        Log.info("x", "getTargetDeviceMode curModeName=" + currentModePluginName);
        int targetDeviceMode;
        // Both front-back and dual-back video must be supported before the two WBIxdeZo modes
        // map to fixed device modes 144 and 145.
        boolean dualVideoSupported = CameraUtil.isFrontBackVideoSupported() && CameraUtil.isDualBackVideoSupported();
        if (dualVideoSupported && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode".equals(currentModePluginName)) {
            targetDeviceMode = 144;
        } else if (dualVideoSupported && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(currentModePluginName)) {
            targetDeviceMode = 145;
        } else {
            if (dualVideoSupported) {
                Log.pass();
            }
            Log.debug("x", "targetModeName : " + currentModePluginName);
            int displayMode = FoldScreenManager.getDisplayMode();
            Log.debug("x", "displayMode : " + AppUtil.getDisplayMode() + ", getDisplayMode : " + FoldScreenManager.getDisplayMode());
            // Beauty modes only take the beauty device mode when beautyEnabled is set; otherwise
            // they use the generic mapping below.
            if (("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModePluginName) || "com.huawei.camera2.mode.beauty.FrontSubPortraitBokehMode".equals(currentModePluginName)) && beautyEnabled) {
                // Infold products with a landscape front camera in display mode 1 use device mode
                // 512 outright, without OR-ing bit 1.
                if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && displayMode == 1) {
                    targetDeviceMode = 512;
                } else {
                    // Bit 1 is OR-ed onto the mapped value, so a mapped 4 becomes 5 and an odd
                    // value is unchanged.
                    targetDeviceMode = CameraUtilHelper.getBeautyModeDeviceMode(currentModePluginName, frontCamera, activity2) | 1;
                }
            } else if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && displayMode == 1) {
                targetDeviceMode = 512;
            } else {
                targetDeviceMode = CameraUtilHelper.getDeviceMode(currentModePluginName, activity2) | 1;
            }
            Log.debug("x", "result deviceMode : " + targetDeviceMode);
        }
        // On car devices the next camera must resolve first; an undefined default id or an
        // undefined resolved id binds an error dialog and stops the switch.
        if (FeatureSwitch.isCarDevice()) {
            String currentCameraId = GlobalCameraManager.getInstance().getDefaultCameraId();
            String oppositeModePluginName = GlobalCameraManager.getInstance().resolveCameraId(currentCameraId, targetDeviceMode, null);
            Activity activity3 = AppUtil.getActivity().get();
            // Stays false, ending the method below, also when no activity is available, even
            // though no dialog is shown then.
            boolean toastCameraManagerState = false;
            if (activity3 != null) {
                int title = -1;
                if ("undefined".equals(currentCameraId)) {
                    title = R.string.no_camera_available;
                } else if ("undefined".equals(oppositeModePluginName)) {
                    title = R.string.no_camera_switch;
                } else {
                    toastCameraManagerState = true;
                }
                if (title != -1) {
                    UiServiceInterface uiService = ActivityUtil.getUiService(activity3);
                    if (uiService != null) {
                        DialogWrapper dialogWrapper = uiService.getDialogWrapper();
                        if (dialogWrapper != null) {
                            dialogWrapper.bind(title, ErrorDialogUtil.createErrorDialog(activity3, title), null);
                        }
                    }
                }
            }
            if (!toastCameraManagerState) {
                Log.info("x", "switchCamera defaultCameraId =" + currentCameraId + ", next camera id = " + oppositeModePluginName);
                return;
            }
        }
        String modeName2 = wrapTarget.getModeConfiguration2().getName();
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode".equals(modeName2)) {
            // Front-front twins targets get bits 1 and 256 added, so 144 becomes 144 | 1 | 256 =
            // 401.
            targetDeviceMode = targetDeviceMode | 1 | 256;
        }
        Log.debug("x", "switchFacingTargetModeName = " + modeName2 + "; targetModeName = " + currentModePluginName + ", isFrontCamera : " + switchParams.frontCamera);
        // Records the target mode name in the boot tracker's current mode info when one exists.
        HardBootTracker.CameraModeInfo info = HardBootTracker.getCurrentModeInfo();
        if (info != null) {
            info.setCameraName(modeName2);
        }
        boolean isFrontCamera = switchParams.frontCamera;
        int targetCameraId = -100;
        // Twins targets keep targetCameraId at -100 so the switch goes by device mode; other
        // targets map the mode name to a logical id for the side given by frontCamera.
        if (!ModeUtil.isIxdeZoMode(modeName2)) {
            int tempCameraType = isFrontCamera ? 2 : 1;
            if (modeName2 != null) {
                targetCameraId = LogicCameraIdMapper.getCameraIdForMode(tempCameraType, modeName2);
                Log.info("x", "LOGIC_CAMERA switchMode camera id = " + targetCameraId);
            } else {
                Log.error("x", "LOGIC_CAMERA targetModePlugin is null");
            }
        }
        // Here the current mode is destroyed before the controller switches, and
        // onCameraSwitchBegin follows the switch; switchMode orders these calls differently.
        pluginManager.destroyCurrentMode(false, null);
        Log.debug("x", "targetCameraId : " + targetCameraId + ", targetDeviceMode : " + targetDeviceMode);
        // A resolved logical id takes precedence over the computed device mode.
        if (targetCameraId != -100) {
            cameraController.switchCamera(String.valueOf(targetCameraId), true);
        } else {
            cameraController.switchCamera(targetDeviceMode);
        }
        pluginManager.onCameraSwitchBegin();
    }

    /**
     * Returns the logical camera id the target mode needs, or -100 when no id-based switch is
     * needed. Twins targets yield -100 at once.
     */
    private static int resolveSwitchCameraId(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, int cameraType, boolean isVlogMode) {
        int targetCameraId = -100;
        if (ModeUtil.isIxdeZoMode(targetModePlugin.getModeConfiguration2().getName())) {
            return targetCameraId;
        }
        // With isVlogMode set, currentModePlugin must be non-null; switchMode only passes true
        // when isVlogModeGroupPersisted confirmed both plugins are present.
        if (isVlogMode) {
            Context context = currentModePlugin.getContext();
            if (context instanceof Activity) {
                // Vlog keeps the camera id persisted for the current entry
                String cameraIdPersist = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType((Activity) context), ConstantValue.CAMERA_BACK_NAME);
                try {
                    // A persisted id that is not an integer leaves the result at -100, so the
                    // caller falls back to device-mode switching.
                    targetCameraId = Integer.parseInt(cameraIdPersist);
                } catch (NumberFormatException e) {
                    Log.warn("x", " getpersist camera ID failed");
                }
                return targetCameraId;
            }
        }
        // A mode's id counts only when it differs from the id the current mode maps to, so current
        // 3 and target 3 give -100, while current -100 and target 3 give 3.
        int cameraIdFromCurrentMode = currentModePlugin != null ? LogicCameraIdMapper.getCameraIdForMode(cameraType, currentModePlugin.getModeConfiguration2().getName()) : -100;
        int cameraIdForTarget = LogicCameraIdMapper.getCameraIdForTargetMode(targetModePlugin, cameraType);
        Log.info("x", "LOGIC_CAMERA switchMode camera id = " + cameraIdForTarget);
        if (cameraIdForTarget != cameraIdFromCurrentMode && cameraIdForTarget != -100) {
            return cameraIdForTarget;
        }
        return -100;
    }

    /**
     * True only when both plugins share a non-null static group name and the current plugin has no
     * dynamic mode group. The target must also be a vlog single-camera mode whose preference key
     * is "vlog_mode_group_state".
     */
    private static boolean isVlogModeGroupPersisted(ModePluginWrap currentPlugin, ModePluginWrap targetPlugin) {
        if (currentPlugin != null && targetPlugin != null) {
            String currentStaticModeGroupName = currentPlugin.getStaticModeGroupName();
            // The mode's own name is preferred; the configuration name is the fallback when it is
            // null.
            String modeName = targetPlugin.getModePlugin().getMode().getModeName();
            if (modeName == null) {
                ModeConfiguration modeConfiguration = targetPlugin.getModePlugin().getConfiguration().getModeConfiguration();
                if (modeConfiguration != null) {
                    modeName = modeConfiguration.getName();
                }
            }
            if (currentStaticModeGroupName != null && currentPlugin.getModeGroup() == null && currentStaticModeGroupName.equals(targetPlugin.getStaticModeGroupName())) {
                if (ModeUtil.isVlogSingleCameraMode(modeName) && "vlog_mode_group_state".equals(PreferencesUtil.getModeGroupStateKey(modeName))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts as an exclusive-or on twins membership: true when exactly one of the two names is a
     * twins mode, false when both or neither are.
     */
    private static boolean isTwinsSwitchNeeded(String currentModeName, String targetModeName) {
        if (ModeUtil.isIxdeZoMode(currentModeName)) {
            if (!ModeUtil.isIxdeZoMode(targetModeName)) {
                Log.info("x", "twins to non-twins, should switch camera");
                return true;
            }
        }
        if (!ModeUtil.isIxdeZoMode(currentModeName)) {
            if (ModeUtil.isIxdeZoMode(targetModeName)) {
                Log.info("x", "non-twins to twins, should switch camera");
                return true;
            }
        }
        return false;
    }

    /**
     * Switches from the current mode to the target mode on the given cameraType and returns 1 when
     * the switch has been started here. It returns 2 when the caller must continue with the mode
     * switch itself, and 3 when the opposite-camera mode should be switched to first. A null
     * currentModePlugin is treated as device mode 2 where device modes are compared.
     */
    public static int switchMode(@Nullable ModePluginWrap currentModePlugin, ModePluginWrap targetModePlugin, @NonNull PluginManagerInterface pluginManager, @NonNull final CameraController cameraController, final int cameraType) {
        int oppositeModeAction = -1;
        int SWITCH_MODE_RESULT_FINISH = 1;
        int SWITCH_MODE_RESULT_NEED_SWITCH_INFO = 2;
        int SWITCH_CAMERA_ACTION_MODE_FIRST = 3;
        int SWITCH_CAMERA_ACTION_CAMERA_FIRST = 5;
        Log.Domain domain = Log.Domain.WKF;
        // Opens the shared trace; most finishing paths below end it before returning.
        modeSwitchTrace = Log.begin("x", domain, "switchMode");
        boolean isDaVinciModeGroupSwitched = false;
        // Targets with a dynamic mode group choose their camera from the group's current config
        // instead of from device modes.
        if (targetModePlugin != null) {
            DynamicModeGroup targetModeGroup = targetModePlugin.getModeGroup();
            if (targetModeGroup != null) {
                ModeConfig config = targetModeGroup.getCurrent();
                int currentCameraId = LogicCameraIdMapper.getCameraIdForTargetMode(currentModePlugin, cameraType);
                int targetCameraId = LogicCameraIdMapper.getCameraIdForTargetMode(targetModePlugin, config.getTargetCamera());
                // Falls back to the logical id of the config's target camera type when the mapper
                // has none, and likewise to cameraType for the current side.
                if (targetCameraId == -100) {
                    targetCameraId = CameraType.toLogicalId(config.getTargetCamera());
                }
                if (currentCameraId == -100) {
                    currentCameraId = CameraType.toLogicalId(cameraType);
                }
                Log.info("x", "targetId = " + targetCameraId + ", currentId =" + currentCameraId);
                Context context = AppUtil.getContext();
                // Entry type 16 is used when the application context is not an Activity.
                int entryType = 16;
                if (context instanceof Activity) {
                    entryType = ActivityUtil.getCameraEntryType((Activity) context);
                }
                boolean isSupportedToSwitchCameraSplitScreen = false;
                // Marks story groups whose current config is a split-screen twins mode with
                // front-front video support; those are skipped by both switch branches below.
                if (CameraUtil.isCameraSwitchSupportedInStoryMode()) {
                    if (targetModeGroup.getName() != null && config.getModeName() != null) {
                        if (targetModeGroup.getName().equals("DynamicStoryModeGroup") && CameraUtil.isFrontFrontVideoSupported() && ModeUtil.isIxdeZoModeWithSplitScreen(config.getModeName())) {
                            isSupportedToSwitchCameraSplitScreen = true;
                        }
                    } else {
                        Log.error("x", "isSupportedModeForTwinsCameraSwitcher, null data");
                    }
                }
                // split screen story segments are left to the twins switcher
                if (!isSupportedToSwitchCameraSplitScreen) {
                    // Story segments other than split-screen and front super slow motion switch to
                    // the id persisted for the segment; the target id is first registered as the
                    // segment's default.
                    if (CameraUtil.isCameraSwitchSupportedInStoryMode() && targetModeGroup.getName().equals("DynamicStoryModeGroup") && !ModeUtil.isIxdeZoModeWithSplitScreen(config.getModeName()) && !"com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode".equals(config.getModeName())) {
                        String segmentId = targetModeGroup.getCurrentSegmentId();
                        Log.info("x", "Story Mode: segmentId = " + segmentId);
                        StorySegmentPersistUtil.setDefaultSegmentCameraIdMap(segmentId, String.valueOf(targetCameraId));
                        String currentSegmentPersistCameraId = StorySegmentPersistUtil.readPersistCameraIdStoryMode(entryType, segmentId, String.valueOf(targetCameraId));
                        Log.info("x", "Story Mode: currentSegmentPersistCameraId =" + currentSegmentPersistCameraId);
                        // A missing persisted id also triggers the switch, and switchCamera then
                        // receives null.
                        if (currentSegmentPersistCameraId == null || !currentSegmentPersistCameraId.equals(String.valueOf(currentCameraId))) {
                            pluginManager.persistMode(targetModePlugin);
                            cameraController.switchCamera(currentSegmentPersistCameraId, true);
                            pluginManager.onCameraSwitchBegin();
                            pluginManager.destroyCurrentMode(false, targetModePlugin);
                            isDaVinciModeGroupSwitched = true;
                        }
                    } else if (config.getTargetCamera() != -1 && currentCameraId != targetCameraId) {
                        pluginManager.persistMode(targetModePlugin);
                        cameraController.switchCamera(String.valueOf(targetCameraId), true);
                        pluginManager.onCameraSwitchBegin();
                        pluginManager.destroyCurrentMode(false, targetModePlugin);
                        isDaVinciModeGroupSwitched = true;
                    }
                }
            }
        }
        if (isDaVinciModeGroupSwitched) {
            return SWITCH_MODE_RESULT_FINISH;
        }
        Integer result;
        // result stays null, meaning continue evaluating, when the vlog group is persisted or a
        // different non-null target is given; a null target or the same plugin yields 2.
        if (isVlogModeGroupPersisted(currentModePlugin, targetModePlugin) || targetModePlugin != null && currentModePlugin != targetModePlugin) {
            result = null;
        } else {
            Log.info("x", domain, "currentModePlugin=" + currentModePlugin + ", targetModePlugin=" + targetModePlugin);
            // Re-selecting the story mode group resets slow-motion settings with the type swapped:
            // 2 is passed as 1, and anything else as 2.
            if (targetModePlugin != null && "com.huawei.camera2.mode.story.StoryMode".equals(targetModePlugin.getModeGroupName())) {
                resetSlowMotionFps(cameraType == 2 ? 1 : 2, shouldSwitchCameraForTwins(currentModePlugin, targetModePlugin));
            }
            modeSwitchTrace.end();
            result = SWITCH_MODE_RESULT_NEED_SWITCH_INFO;
        }
        Log.debug("x", "switchMode cameraType : " + cameraType + ", BackAsFront : " + AppUtil.getBackAsFrontCaptureState() + ", FoldState : " + AppUtil.getFoldState() + ", DisplayMode : " + AppUtil.getDisplayMode() + ", getFoldState : " + FoldScreenManager.getFoldState() + ", getDisplayMode : " + FoldScreenManager.getDisplayMode());
        if (result != null) {
            // On devices with full-display front cameras, the early-return path may still reopen a
            // front camera. This happens for cameraType 1 or back-as-front state 1 or 2, unless
            // the back-for-front capture state is active.
            if (CameraUtil.isSupportedFrontCameraDisplayFull() && (cameraType == 1 || AppUtil.getBackAsFrontCaptureState() == 1 || AppUtil.getBackAsFrontCaptureState() == 2)) {
                if (AppUtil.isBackForFrontCaptureState()) {
                    return result;
                }
                int frontCameraId = ConstantValue.CAMERA_FRONT_ID;
                // Both back-as-front flags are cleared before the front id is persisted and
                // opened.
                AppUtil.setBackAsFrontCaptureState(0);
                AppUtil.setInBackForFrontCaptureState(false);
                // Display mode 1 uses the second front camera id instead of the default front id.
                if (CameraUtil.isSupportedFrontCameraDisplayFull() && AppUtil.getDisplayMode() == 1) {
                    Log.debug("x", "DisplayMode 1 use second front camera, eg:Alta.");
                    frontCameraId = SecurityUtil.parseInt(GlobalCameraManager.getInstance().getSecondFrontCameraId());
                }
                // currentModePlugin can be null on the early-return path, for example when
                // targetModePlugin is null, so it is checked before use.
                if (currentModePlugin != null && currentModePlugin.getContext() instanceof Activity) {
                    PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType((Activity) currentModePlugin.getContext()), String.valueOf(frontCameraId), true);
                }
                Log.debug("x", "switch camera frontId : " + frontCameraId);
                cameraController.switchCamera(String.valueOf(frontCameraId), true);
            }
            return result;
        }
        // From here the target is non-null, because a null target ended at the early return above.
        String targetName = targetModePlugin.getModeConfiguration2().getName();
        // For twins targets on front-back video devices, the opposite-camera fallback is not
        // considered.
        if (!CameraUtil.isFrontBackVideoSupported() || !ModeUtil.isIxdeZoMode(targetName)) {
            int supportedCamera = targetModePlugin.getModeConfiguration2().getSupportedCamera();
            // supportedCamera is a bit mask where 0 means no restriction; for example, supported 2
            // with cameraType 1 gives 2 & 1 = 0, a mismatch.
            if (supportedCamera != 0 && (supportedCamera & cameraType) == 0) {
                String oppositeModeName = targetModePlugin.getModeConfiguration2().getOppositeCameraMode();
                if (oppositeModeName != null) {
                    ModePluginWrap oppositeModePlugin = pluginManager.getModePlugin(oppositeModeName);
                    if (oppositeModePlugin != null && pluginManager.isModeAvailable(oppositeModePlugin)) {
                        // If the opposite mode needs its own logical id, the camera is switched
                        // here with the opposite mode as target (5). Otherwise the caller switches
                        // modes first (3).
                        if (resolveSwitchCameraId(currentModePlugin, oppositeModePlugin, cameraType, false) != -100) {
                            Log.debug("x", "supportedCamera not match, need switch camera before switch oppositeCameraMode");
                            oppositeModeAction = SWITCH_CAMERA_ACTION_CAMERA_FIRST;
                        } else {
                            Log.debug("x", "supportedCamera not match, switching oppositeCameraMode");
                            oppositeModeAction = SWITCH_CAMERA_ACTION_MODE_FIRST;
                        }
                    }
                }
            }
        }
        if (oppositeModeAction == SWITCH_CAMERA_ACTION_CAMERA_FIRST) {
            // The target is replaced by the opposite-camera mode so the rest of the method
            // switches to it.
            targetModePlugin = pluginManager.getModePlugin(targetModePlugin.getModeConfiguration2().getOppositeCameraMode());
        } else {
            if (oppositeModeAction == SWITCH_CAMERA_ACTION_MODE_FIRST) {
                return oppositeModeAction;
            }
            Log.pass();
        }
        // A camera switch is needed when device modes differ, or on the listed platform and mode-4
        // case. It is also needed when the target does not support cameraType, or when entering
        // UnderWaterMode on a cameraType other than 2 from anything but UnderWaterRecordingMode.
        int targetDeviceMode = targetModePlugin.getCameraMode();
        int currentDeviceMode = currentModePlugin != null ? currentModePlugin.getCameraMode() : 2;
        // Computed again because the target may have been replaced by the opposite-camera mode.
        boolean isVlogSwitched = isVlogModeGroupPersisted(currentModePlugin, targetModePlugin);
        boolean shouldSwitchCamera;
        if (targetDeviceMode != currentDeviceMode) {
            Log.debug("x", "deviceMode changed, switching camera");
            shouldSwitchCamera = true;
        } else if (CustomConfigurationUtil.isQualcommPlatform() && targetDeviceMode == 4 && CameraMtkUtil.isNeedSwitchCameraAtSameCamera(CameraUtil.getBackCameraCharacteristics())) {
            Log.debug("x", "target and current device mode is dual mode, switching camera");
            shouldSwitchCamera = true;
        } else if (targetModePlugin.getModeConfiguration2() != null) {
            if (targetModePlugin.getModeConfiguration2().getSupportedCamera() != 0 && (targetModePlugin.getModeConfiguration2().getSupportedCamera() & cameraType) == 0) {
                Log.debug("x", "supportedCamera not match, switching camera");
                shouldSwitchCamera = true;
            } else if (DebugLogger.isModeName(targetModePlugin, "com.huawei.camera2.mode.underwater.UnderWaterMode") && cameraType != 2 && (currentModePlugin == null || currentModePlugin.getModeConfiguration2() == null || !DebugLogger.isModeName(currentModePlugin, "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode"))) {
                Log.debug("x", "need switch camera to enter under water mode");
                shouldSwitchCamera = true;
            } else {
                shouldSwitchCamera = false;
            }
        } else {
            shouldSwitchCamera = false;
        }
        boolean isTwinsCameraSwitched = shouldSwitchCameraForTwins(currentModePlugin, targetModePlugin);
        int targetCameraId2 = resolveSwitchCameraId(currentModePlugin, targetModePlugin, cameraType, isVlogSwitched);
        Log.info("x", "shouldSwitchCamera = " + shouldSwitchCamera + ", twins=" + isTwinsCameraSwitched + ", targetCameraId = " + targetCameraId2);
        // Any single reason starts a switch: a persisted vlog group, a device-mode or support
        // change, a twins change, or a resolved logical id.
        if (isVlogSwitched || shouldSwitchCamera || isTwinsCameraSwitched || targetCameraId2 != -100) {
            // Slow-motion settings are reset only for device-mode or twins switches, not for
            // id-only or vlog switches.
            if (shouldSwitchCamera || isTwinsCameraSwitched) {
                resetSlowMotionFps(cameraType, isTwinsCameraSwitched);
            }
            // A target that cannot run on cameraType gets bit 1 set in the device mode it is
            // opened with.
            if (targetModePlugin.getModeConfiguration2().getSupportedCamera() != 0 && (cameraType & targetModePlugin.getModeConfiguration2().getSupportedCamera()) == 0) {
                Log.debug("x", "supportedCamera not match, switching camera");
                targetDeviceMode |= 1;
            }
            // Twins moves, in either direction, set bit 16. Twins targets then adjust bit 1:
            // front-back sets it, back-back clears it (&= -2, so 19 becomes 18), and front-front
            // sets it together with 256.
            if (CameraUtil.isFrontBackVideoSupported()) {
                String currentModeName = currentModePlugin != null ? currentModePlugin.getModeConfiguration2().getName() : null;
                String targetModeName2 = targetModePlugin.getModeConfiguration2().getName();
                if (ModeUtil.isIxdeZoMode(currentModeName)) {
                    Log.info("x", "switch from twins video " + currentModeName);
                    targetDeviceMode |= 16;
                }
                if (ModeUtil.isIxdeZoMode(targetModeName2)) {
                    Log.info("x", "switch to twins " + targetModeName2);
                    targetDeviceMode |= 16;
                }
                if (ModeUtil.isIxdeZoModeWithFrontBackCamera(targetModeName2)) {
                    Log.info("x", "switch to twins, target is front back");
                    targetDeviceMode |= 1;
                } else if (ModeUtil.isIxdeZoModeWithBackBackCamera(targetModeName2)) {
                    targetDeviceMode &= -2;
                    Log.info("x", "switch to twins, targetDeviceMode" + targetDeviceMode);
                } else if (ModeUtil.isIxdeZoModeWithFrontFrontCamera(targetModeName2)) {
                    Log.info("x", "switch to twins, target is front to front");
                    targetDeviceMode = targetDeviceMode | 1 | 256;
                } else {
                    Log.pass();
                }
            }
            boolean needShowFlipAnim;
            // The vlog group never animates, and twins transitions animate only between two
            // different split-screen modes.
            if (!"com.huawei.camera2.mode.vlog.VlogMode".equals(targetModePlugin.getStaticModeGroupName())) {
                String currentModeName2 = currentModePlugin != null ? currentModePlugin.getModeConfiguration2().getName() : null;
                String targetModeName3 = currentModePlugin != null ? targetModePlugin.getModeConfiguration2().getName() : null;
                if (currentModePlugin != null && (ModeUtil.isIxdeZoMode(currentModeName2) || ModeUtil.isIxdeZoMode(targetModeName3))) {
                    needShowFlipAnim = ModeUtil.isIxdeZoModeWithSplitScreen(currentModeName2) && ModeUtil.isIxdeZoModeWithSplitScreen(targetModeName3) && !currentModeName2.equals(targetModeName3);
                } else {
                    // flip only when the target device mode differs from the current one in the front bit alone
                    needShowFlipAnim = ((currentDeviceMode & 1) ^ targetDeviceMode) == 1;
                }
            } else {
                needShowFlipAnim = false;
            }
            pluginManager.setNeedShowFlipAnim(needShowFlipAnim);
            // The target is persisted before the controller is asked to switch, so it is stored
            // even if the switch call returns false.
            pluginManager.persistMode(targetModePlugin);
            Log.debug("x", "targetCameraId : " + targetCameraId2 + ", switchedTargetDeviceMode : " + targetDeviceMode);
            boolean cameraSwitched;
            if (targetCameraId2 != -100) {
                Log.info("x", "LOGIC_CAMERA should switchCamera camera id = " + targetCameraId2);
                cameraSwitched = cameraController.switchCamera(String.valueOf(targetCameraId2), true);
            } else {
                cameraSwitched = cameraController.switchCamera(targetDeviceMode);
            }
            // Only a successful switch call starts the switch and destroys the current mode; a
            // false result falls through to the pro-mode check below.
            if (cameraSwitched) {
                pluginManager.onCameraSwitchBegin();
                pluginManager.destroyCurrentMode(false, targetModePlugin);
                modeSwitchTrace.end();
                return SWITCH_MODE_RESULT_FINISH;
            }
        }
        boolean isSwitched = false;
        if (currentModePlugin != null) {
            String currentModeName3 = currentModePlugin.getModeConfiguration2().getName();
            String targetModeName4 = targetModePlugin.getModeConfiguration2().getName();
            SilentCameraCharacteristics currentCharacteristics = null;
            // Characteristics are compared by identity with the objects GlobalCameraManager
            // returns for 4, 5 and 6, so an equal but distinct object does not count.
            if (cameraController instanceof CameraService) {
                currentCharacteristics = ((CameraService) cameraController).getCameraCharacteristics();
            }
            if (currentCharacteristics != null) {
                SilentCameraCharacteristics frontCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(4);
                SilentCameraCharacteristics backCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(5);
                SilentCameraCharacteristics thirdCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(6);
                boolean isProModeCamera = currentCharacteristics == frontCharacteristics || currentCharacteristics == backCharacteristics || currentCharacteristics == thirdCharacteristics;
                // Leaving ProPhotoMode while on one of those cameras reopens the back camera by
                // name and destroys the current mode without passing a target plugin.
                if (currentModeName3.equals("com.huawei.camera2.mode.prophoto.ProPhotoMode") && isProModeCamera && !currentModeName3.equals(targetModeName4)) {
                    Log.info("x", "switchMode from pro mode");
                    cameraController.switchCamera(HwCameraAdapterWrap.getCameraAbility().getBackCameraName(), true);
                    pluginManager.persistMode(targetModePlugin);
                    pluginManager.onCameraSwitchBegin();
                    pluginManager.destroyCurrentMode(false, null);
                    modeSwitchTrace.end();
                    isSwitched = true;
                }
            }
        }
        // No switch happened here, so the caller must carry out the mode change (2).
        if (!isSwitched) {
            modeSwitchTrace.end();
            return SWITCH_MODE_RESULT_NEED_SWITCH_INFO;
        }
        return SWITCH_MODE_RESULT_FINISH;
    }

}
