/*
 * Starts the camera for an activity once permissions are granted. It picks the camera id to open
 * from persisted preferences, the current mode and the device's form factor. It then opens the
 * camera either plainly or through a quick starter that builds a capture session early from a
 * persisted capture size. The constructor wires a Bus, an event handler and a camera controller,
 * and gives the controller an inner dependency object whose callbacks answer camera-id and mode
 * questions from preferences, the mode switch service and the permission callback. Permission
 * grants and dialog dismissals flow into resetLastingCameraId, which rewrites the persisted camera
 * id and then opens the camera; the service and callback setters should run first, since callbacks
 * fall back to preferences or skip work while those fields are null.
 */
package com.huawei.camera.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;

import mivovia.material.HwCameraAdapterWrap;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.camerafactory.CameraServiceFactory;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.function.zoom.NextGenerationZoomFunction;
import com.huawei.camera2.shared.story.StoryController;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraScene;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.FoldScreenManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.PreferencesUtils;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.StorySegmentPersistUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;
import app.camera.control.ZoomRatioPersister;
import errorlog.ExceptionLogger;
import surfaceinfo.FeatureSupport;
import surfaceinfo.FeatureSwitch;
import logging.DebugLogger;
import app.shortcut.AltProductUtil;
import app.shortcut.LogicCameraIdMapper;

import java.util.ArrayList;
import java.util.Optional;

/**
 * Hooks the permission controller's grant, dismiss and cancel callbacks, so camera start-up in
 * this class runs from a permission outcome.
 */
public final class CameraQuickStarterManager extends CorePermissionController {

    /**
     * Static, so it is shared by every instance; set to true only when resetLastingCameraId took
     * the quick-start path, and cleared only by resetQuickStarted.
     */
    private static boolean quickStarted = false;

    /**
     * Quick starter whose preview runs until the first mode is active; finishQuickStart releases it.
     */
    private static BaseQuickStarter pendingQuickStarter;
    /**
     * Mode names whose persisted value the constructor replaces with the default mode; filled once
     * in the static block.
     */
    private static ArrayList coldBootResetModes;
    private final Activity activity;
    private final Bus bus;
    private final CameraEventHandler deviceEventHub;
    private final CameraController cameraController;
    /**
     * Created lazily on the first quick start and reused by later attempts on this instance.
     */
    private BaseQuickStarter quickStarter;
    /**
     * Set from the quick starter; stays null when the camera was opened without one.
     */
    private Size previewSize;
    private final StartPreviewManager startPreviewManager;
    private ModeSwitchService modeSwitchService;
    /**
     * Optional; while null, dependency callbacks skip surface sizing, isNeedPersistZoom reads
     * false, and updateCameraAbility reports false.
     */
    private PermissionStateCallback permissionCallback;
    /**
     * Last camera id broadcast by notifyCameraInfoToLauncher, used to skip sending the same id
     * twice in a row.
     */
    private String lastNotifiedCameraId = null;
    /**
     * Allows a single quick-start attempt in resetLastingCameraId until stopQuickStarter or
     * cancelPendingRequest clears it.
     */
    private boolean quickStartStarted = false;
    /**
     * Field initialisers run before the constructor body, so this is non-null when the constructor
     * passes it to CameraServiceFactory.
     */
    private CameraDependencyImpl dependency = new CameraDependencyImpl();

    /**
     * Callbacks through which the camera controller asks this manager for context, handlers, entry
     * details and, above all, which camera id and mode to start with. Most methods delegate to
     * static utilities, while the camera-id methods combine preferences with the manager's current
     * state.
     */
    private final class CameraDependencyImpl implements CameraDependencyInterface {
        CameraDependencyImpl() {
        }

        @Override
        public final void resetPersistModeAndId() {
            // The persisted mode and camera id are both keyed by the activity's entry type, so
            // only this entry's values are removed.
            PreferencesUtil.removePersistModeKey(ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity));
            PreferencesUtil.removePersistCameraId(ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity));
        }

        @Override
        public final boolean isBackPortraitBokehOn(SilentCameraCharacteristics silentCameraCharacteristics) {
            return !CameraUtil.isFrontCamera(silentCameraCharacteristics) && CameraUtilHelper.isPortraitBokehOn(2, silentCameraCharacteristics);
        }

        @Override
        public final boolean isFrontPortraitBokehOn(SilentCameraCharacteristics silentCameraCharacteristics) {
            return CameraUtil.isFrontCamera(silentCameraCharacteristics) && CameraUtilHelper.isPortraitBokehOn(1, silentCameraCharacteristics);
        }

        @Override
        public final boolean isAiSwitchOn(SilentCameraCharacteristics silentCameraCharacteristics) {
            return CustomConfigurationUtil.isAiSwitchOn(CameraUtil.getCameraId(silentCameraCharacteristics));
        }

        @Override
        public final boolean isNeedIxdeZoDevice() {
            return CameraUtil.isFrontBackVideoSupported() || (Util.isMtkPlatform() && CameraUtil.isDualVideoSupported());
        }

        @Override
        public final void setSurfaceViewFixedSize(int width, int height) {
            // Ignored while no permission callback is set, so a size requested before
            // setPermissionStateCallback has no effect.
            if (CameraQuickStarterManager.this.permissionCallback != null) {
                CameraQuickStarterManager.this.permissionCallback.setSurfaceViewFixedSize(width, height);
            }
        }

        @Override
        public final int convertModeNameToIndex(String modeName) {
            return CameraSceneModeUtil.getSceneModeEnum(modeName);
        }

        @Override
        public final Context getContext() {
            return CameraQuickStarterManager.this.activity;
        }

        @Override
        public final int getBackAsFrontCaptureState() {
            return AppUtil.getBackAsFrontCaptureState();
        }

        @Override
        public final boolean isMainEntry() {
            return ActivityUtil.isEntryMain(CameraQuickStarterManager.this.activity);
        }

        @Override
        public final boolean isNeedAdvanceQuickStartRepeating() {
            return CustomConfigurationUtil.isNeedAdvanceQuickStartRepeating();
        }

        @Override
        public final int getDisplayMode() {
            return AppUtil.getDisplayMode();
        }

        @Override
        public final int getEntryType() {
            return ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity);
        }

        @Override
        public final int getFoldState() {
            return AppUtil.getFoldState();
        }

        @Override
        public final boolean isPreviewOverlay() {
            return CustomConfigurationUtil.isPreviewOverlay();
        }

        @Override
        public final boolean isFoldStateChange() {
            return AppUtil.isFoldStateChange();
        }

        @Override
        public final Size getLargestRawSize(SilentCameraCharacteristics silentCameraCharacteristics) {
            return CameraUtilHelper.getLargestRawSize(silentCameraCharacteristics);
        }

        @Override
        public final boolean isDualDeviceMode(String str, boolean z, Context context) {
            return CameraUtilHelper.isDualDeviceMode(str, z, context);
        }

        @Override
        public final boolean isDynamicRawAlgoSupported(SilentCameraCharacteristics silentCameraCharacteristics) {
            return CameraUtilHelper.isDynamicRawAlgoSupported(silentCameraCharacteristics);
        }

        @Override
        public final boolean isTwinsSupportPhyCam() {
            return CameraUtil.isTwinsSupportPhyCam();
        }

        @Override
        public final boolean rawAlgoSupported(SilentCameraCharacteristics silentCameraCharacteristics) {
            return CameraUtilHelper.rawAlgoSupported(silentCameraCharacteristics);
        }

        @Override
        public final boolean remosaicSizeYuvStreamNotSupported(SilentCameraCharacteristics silentCameraCharacteristics) {
            return CameraUtilHelper.remosaicSizeYuvStreamNotSupported(silentCameraCharacteristics);
        }

        @NonNull
        @Override
        public final String getPhysicalTwinsCameraId(boolean isFront) {
            boolean needPersistZoom = CameraQuickStarterManager.this.isNeedPersistZoom();
            String physicalCameraId;
            if (isFront) {
                // For the front camera, prefers the front physical id and falls back to the front
                // camera id when that is null; zoom persistence does not affect this branch.
                physicalCameraId = GlobalCameraManager.getInstance().getFrontPhysicalCameraId() != null ? GlobalCameraManager.getInstance().getFrontPhysicalCameraId() : GlobalCameraManager.getInstance().getFrontCameraId();
            } else {
                // For the back camera, a persisted twins physical id is used only when zoom
                // persistence is requested; otherwise, or when none was stored, the back main id
                // is used.
                physicalCameraId = needPersistZoom ? PreferencesUtil.readTwinsPhysicalCameraId() : null;
                if (physicalCameraId == null) {
                    physicalCameraId = HwCameraAdapterWrap.getCameraAbility().getBackMainId();
                }
            }
            ZoomTypeAdapter.logConcatenated("getPhysicalTwinsCameraId = ", physicalCameraId, "CameraQuickStarterManager");
            return physicalCameraId;
        }

        @Override
        public final void persistCameraId(String cameraId) {
            // Writes nothing unless the last recorded camera permission status is 0; -1 is the
            // default read when no status was stored.
            if (PreferencesUtil.getLastStatusCameraPermission(-1) == 0) {
                PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity), cameraId, false);
                DynamicModeGroup dynamicModeGroup = CameraQuickStarterManager.this.modeSwitchService != null ? CameraQuickStarterManager.this.modeSwitchService.getDynamicModeGroup() : null;
                // Story groups also keep a per-segment id. That extra write happens only for
                // DynamicStoryModeGroup with a non-null current mode outside the two excluded
                // modes and a non-empty segment id.
                if (dynamicModeGroup == null || !dynamicModeGroup.getName().equals("DynamicStoryModeGroup")) {
                    return;
                }
                String currentMode = getCurrentMode();
                if (currentMode == null || currentMode.equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode") || currentMode.equals("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode")) {
                    return;
                }
                String currentSegmentId = dynamicModeGroup.getCurrentSegmentId();
                if (StringUtil.isEmptyString(currentSegmentId)) {
                    return;
                }
                StorySegmentPersistUtil.writePersistCameraIdStoryMode(ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity), cameraId, currentSegmentId, false);
            }
        }

        @Override
        public final String getPersistCameraId() {
            // Resolves the start id in layers, each able to override the one before: story segment
            // id, then mode-based id, then fold, car and IxdeZo adjustments, and last a
            // slow-motion id during a monkey run.
            DynamicModeGroup dynamicModeGroup = CameraQuickStarterManager.this.modeSwitchService != null ? CameraQuickStarterManager.this.modeSwitchService.getDynamicModeGroup() : null;
            String currentMode = getCurrentMode();
            if (dynamicModeGroup != null && "DynamicStoryModeGroup".equals(dynamicModeGroup.getName())) {
                // A story segment id found here returns at once, so none of the later adjustments
                // apply to it.
                Optional optional = CameraQuickStarterManager.getStoryPersistCameraId(CameraQuickStarterManager.this, currentMode, dynamicModeGroup);
                if (optional.isPresent()) {
                    return (String) optional.get();
                }
            }
            String persistCameraId = CameraQuickStarterManager.getPersistCameraIdForMode(CameraQuickStarterManager.this, currentMode);
            Log.debug("CameraQuickStarterManager", "start persistCameraId : " + persistCameraId + ", modeName : " + currentMode);
            // Characteristics are looked up for the mode-based id before the rewrites below, so
            // the car check further down tests this id, not a rewritten one.
            SilentCameraCharacteristics characteristics = GlobalCameraManager.getInstance().getCharacteristics(persistCameraId);
            // On infold products with a landscape front camera, a persisted front id becomes the
            // second front id in display mode 1 and the front id otherwise. The choice is also
            // written back to preferences.
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && characteristics != null && CameraUtil.isFrontCamera(characteristics)) {
                if (AppUtil.getDisplayMode() == 1) {
                    persistCameraId = GlobalCameraManager.getInstance().getSecondFrontCameraId();
                } else {
                    persistCameraId = GlobalCameraManager.getInstance().getFrontCameraId();
                }
                PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity), persistCameraId, true);
            }
            ValueUtil.debugLog("end persistCameraId : ", persistCameraId, "CameraQuickStarterManager");
            // On a car product with the privacy switch off, an id with no known characteristics
            // falls back to the back camera name.
            if (characteristics == null && ProductTypeUtil.isCarProduct() && !FeatureSwitch.isCarPrivacyEnabled(AppUtil.getApplicationContext())) {
                Log.debug("CameraQuickStarterManager", "Interior cameras off, open back camera");
                persistCameraId = HwCameraAdapterWrap.getCameraAbility().getBackCameraName();
            }
            // IxdeZo modes override all earlier choices: front-front variants take the front
            // logical id, others the alternate twins id when FeatureSupport asks for it, or else
            // the twins id.
            if (ModeUtil.isIxdeZoMode(currentMode)) {
                if (ModeUtil.isIxdeZoModeWithFrontFrontCamera(currentMode)) {
                    persistCameraId = GlobalCameraManager.getInstance().getFrontLogicalCameraId();
                } else if (FeatureSupport.useAlternateTwinsCamera()) {
                    persistCameraId = GlobalCameraManager.getInstance().getAlternateTwinsCameraId();
                } else {
                    persistCameraId = GlobalCameraManager.getInstance().getTwinsCameraId();
                }
            }
            String monkeyCameraId = null;
            // Applies only when ActivityManager.isUserAMonkey reports an automated run,
            // SlowMotionMode is persisted and multi-logic cameras are supported. A mapper result
            // of -100 leaves the earlier choice in place.
            if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(PreferencesUtil.getPersistMode()) && ActivityManager.isUserAMonkey() && CameraUtilHelper.isSupportMultiLogicCamera()) {
                Log.debug("CameraQuickStarterManager", "monkey scene");
                int cameraIdForMode = LogicCameraIdMapper.getCameraIdForMode(2, "com.huawei.camera2.mode.slowmotion.SlowMotionMode");
                if (cameraIdForMode != -100) {
                    monkeyCameraId = String.valueOf(cameraIdForMode);
                }
            }
            return monkeyCameraId != null ? monkeyCameraId : persistCameraId;
        }

        @Override
        public final String getCurrentCameraId() {
            // Starts from the persisted id, or from a mode-mapped or default id when none is
            // stored, then applies slide-hall, fold and car adjustments in that order.
            String initialCameraId = CameraQuickStarterManager.getInitialCameraId(CameraQuickStarterManager.this);
            Log.debug("CameraQuickStarterManager", "getInitialCameraId : " + initialCameraId);
            if (CustUtil.isSupportSlide()) {
                Log.debug("CameraQuickStarterManager", "Support slide true.");
                // Launches from these intents, from a shortcut or from a store show return the
                // initial id here, skipping both fold and car handling.
                if (DeepLinkCaptureController.isMireNoIntent(new SafeIntent(CameraQuickStarterManager.this.activity.getIntent())) || DeepLinkCaptureController.isFaCardIntent(new SafeIntent(CameraQuickStarterManager.this.activity.getIntent())) || ActivityUtil.isCalledFromShortcut() || ActivityUtil.isCalledFromStoreShow()) {
                    return initialCameraId;
                }
                RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isFrontCameraCoveredBySlideHall : "), isSlideHallCovered(), "CameraQuickStarterManager");
                // Slide-hall rule. With gallery in/out, a covered hall gives the back camera and
                // an uncovered one keeps the initial id. Without it, uncovered gives the front
                // camera and covered the back camera.
                if (CameraQuickStarterManager.this.permissionCallback != null && CameraQuickStarterManager.this.permissionCallback.isGalleryInOut()) {
                    if (isSlideHallCovered()) {
                        initialCameraId = ConstantValue.CAMERA_BACK_NAME;
                    }
                } else if (!isSlideHallCovered()) {
                    initialCameraId = ConstantValue.CAMERA_FRONT_NAME;
                } else {
                    initialCameraId = ConstantValue.CAMERA_BACK_NAME;
                }
            }
            ValueUtil.debugLog("begin getCameraIdForFold cameraId : ", initialCameraId, "CameraQuickStarterManager");
            // The fold step may also write a corrected id to preferences; see getCameraIdForFold.
            String foldCameraId = CameraQuickStarterManager.getCameraIdForFold(CameraQuickStarterManager.this, initialCameraId);
            Log.debug("CameraQuickStarterManager", "end getCameraIdForFold cameraId : " + foldCameraId);
            // On car products with the privacy switch off, a choice equal to the front logical id
            // becomes the back wide id, unless that id is the string "undefined".
            if (ProductTypeUtil.isCarProduct() && GlobalCameraManager.getInstance() != null) {
                String frontLogicalCameraId = GlobalCameraManager.getInstance().getFrontLogicalCameraId();
                String fallbackCameraId = GlobalCameraManager.getInstance().getBackWideCameraId();
                if (!FeatureSwitch.isCarPrivacyEnabled(CameraQuickStarterManager.this.activity)) {
                    if (frontLogicalCameraId.equals(foldCameraId) && !fallbackCameraId.equals("undefined")) {
                        return fallbackCameraId;
                    }
                    return foldCameraId;
                }
                return foldCameraId;
            }
            return foldCameraId;
        }

        @Override
        public final Handler getCaptureCallbackHandler() {
            return BaseFlow.getCaptureCallbackHandler();
        }

        @Override
        public final Handler getImageCallbackHandler() {
            return BaseFlow.getImageCallbackHandler();
        }

        @Override
        public final Handler getSmallPreviewCallbackHandler() {
            return BaseFlow.getSmallPreviewCallbackHandler();
        }

        @Override
        public final String getCurrentMode() {
            String persistMode;
            // Before setModeSwitchService runs, the mode comes from preferences for this entry
            // type with null as the default; afterwards the service's actual persisted mode is
            // used.
            if (CameraQuickStarterManager.this.modeSwitchService == null) {
                persistMode = PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType(CameraQuickStarterManager.this.activity), null);
            } else {
                persistMode = CameraQuickStarterManager.this.modeSwitchService.getActualPersistedMode();
            }
            // The variant matched by isIxdeZoModeWithFrontBackCameraInTetonExpand is reported as
            // WBIxdeZoMode, and that group state is persisted so later preference reads agree.
            if (ModeUtil.isIxdeZoModeWithFrontBackCameraInTetonExpand(persistMode)) {
                PreferencesUtil.persistModeGroupState("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", CameraQuickStarterManager.this.activity, true);
                persistMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
            }
            ZoomTypeAdapter.logConcatenated("depend modeName=", persistMode, "CameraQuickStarterManager");
            return persistMode;
        }

        /**
         * Reads the slide hall state by reflection and reports covered only when its string form
         * equals that of the SLIDE_HALL_CLOSE field. If either reflected value is null, the result
         * is false.
         */
        private static boolean isSlideHallCovered() {
            ReflectClass reflectClass = new ReflectClass("com.huawei.android.cover.HallStateEx");
            Object staticField = reflectClass.getStaticField("SLIDE_HALL_CLOSE");
            Object staticField2 = reflectClass.getStaticField("TYPE_HALL_SLIDE");
            Object hallState = new ReflectClass("com.huawei.android.cover.CoverManagerEx").invokeS("getHallState", staticField2);
            return (staticField == null || hallState == null) ? false : String.valueOf(staticField).equals(String.valueOf(hallState));
        }
    }

    /**
     * Implemented by the owner of this manager; each use in this class null-checks the callback,
     * so it may be set late or never.
     */
    interface PermissionStateCallback {
        ZoomRatioPersister getZoomRatioPersister();

        boolean isGalleryInOut();

        void onCameraAbilityUpdated();

        void onCorePermissionsGranted();

        void setSurfaceViewFixedSize(int width, int height);
    }

    static {
        // Capacity 10 only presizes the list; it grows as the conditional entries below are added.
        ArrayList arrayList = new ArrayList(10);
        coldBootResetModes = arrayList;
        arrayList.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicBackMode");
        coldBootResetModes.add("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapBackMode");
        coldBootResetModes.add("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
        // Story entries are reset on cold boot only when isDmSupported is false; the vlog entries
        // depend on their own feature checks.
        if (!CustomConfigurationUtil.isDmSupported()) {
            coldBootResetModes.add("com.huawei.camera2.mode.story.StoryMode");
            coldBootResetModes.add("DynamicStoryModeGroup");
        }
        if (CustUtil.isVlogModeSupported()) {
            coldBootResetModes.add("com.huawei.camera2.mode.vlog.VlogSingleVideoMode");
            coldBootResetModes.add("com.huawei.camera2.mode.superslowmotion.VelsaLiaSlowMotion");
            coldBootResetModes.add("com.huawei.camera2.mode.timelapse.VelsaLiaTimeLapse");
        }
        if (CustUtil.isVlogToolSupported()) {
            coldBootResetModes.add("com.huawei.camera2.mode.smartfollow.SmartFollowMode");
            coldBootResetModes.add("com.huawei.camera2.mode.vlog.VlogCloseFocusVideoMode");
            coldBootResetModes.add("com.huawei.camera2.mode.video.VlogMivoViaMode");
            coldBootResetModes.add("com.huawei.camera2.mode.video.VlogToolVideo");
        }
    }

    /**
     * Construction order matters: the event handler needs the bus, and the controller needs the
     * event handler and dependency. StartPreviewManager casts the controller to CameraService, so
     * the factory must return that type.
     */
    CameraQuickStarterManager(Activity activity) {
        super(activity);
        this.activity = activity;
        Log tag = Log.beginTrace("CameraQuickStarterManager", "initBus");
        this.bus = new Bus();
        tag.end();
        Log tag2 = Log.beginTrace("CameraQuickStarterManager", "initDeviceEventHub");
        this.deviceEventHub = new CameraEventHandler(activity, this.bus);
        tag2.end();
        Log tag3 = Log.beginTrace("CameraQuickStarterManager", "initCameraController");
        Log tag4 = Log.beginTrace("CameraQuickStarterManager", "getCameraAbility");
        HwCameraAdapterWrap.getCameraAbility();
        tag4.end();
        this.cameraController = CameraServiceFactory.createInstance(activity, this.deviceEventHub, this.dependency);
        tag3.end();
        Log tag5 = Log.beginTrace("CameraQuickStarterManager", "initStartPreviewManager");
        this.startPreviewManager = new StartPreviewManager((CameraService) this.cameraController);
        tag5.end();
        Log tag6 = Log.beginTrace("CameraQuickStarterManager", "resetModeWhenColdBoot");
        // Cold-boot reset: a persisted mode listed in coldBootResetModes, for example
        // AiMagicSkyMode, becomes this entry type's default mode before any camera id is chosen.
        int cameraEntryType = ActivityUtil.getCameraEntryType(activity);
        String persistMode = PreferencesUtil.readPersistMode(cameraEntryType, null);
        if (coldBootResetModes.contains(persistMode)) {
            Log.debug("CameraQuickStarterManager", "restore to default mode on cold boot, persistModeName: {}", persistMode);
            PreferencesUtil.resetToDefaultMode(cameraEntryType);
        }
        tag6.end();
    }

    /**
     * Static flag; stays true after any instance quick-starts until resetQuickStarted clears it.
     */
    public static boolean isQuickStarted() {
        return quickStarted;
    }

    /**
     * Runs after each permission grant or dialog dismissal. It rewrites the persisted camera id
     * for the product and mode, then opens the camera through a quick starter when conditions
     * allow and plainly otherwise.
     */
    private void resetLastingCameraId() {
        Log tag = Log.beginTrace("CameraQuickStarterManager", "resetLastingCameraId");
        CameraScene.setCameraStartFlag();
        MemoryScene.setCameraStartFlag();
        Log tag2 = Log.beginTrace("CameraQuickStarterManager", "ConstantValue.staticInit");
        ConstantValue.staticInit();
        tag2.end();
        int cameraEntryType = ActivityUtil.getCameraEntryType(this.activity);
        // Read once, before any rewrite. Each rule below compares against this original value, not
        // an id an earlier rule wrote, and where several rules fire the last write wins.
        String persistCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_DEFAULT_NAME);
        Log tag3 = Log.beginTrace("CameraQuickStarterManager", "is product with infold and no front camera on landscape screen");
        // On infold products without full-display front support, in display mode 1, any id other
        // than the back logical constant is reset to the back camera name.
        if (ProductTypeUtil.isInFoldingProduct() && !ProductTypeUtil.isSupportedFrontCameraDisplayFull() && FoldScreenManager.getDisplayMode() == 1 && !persistCameraId.equals(ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID)) {
            PreferencesUtil.writePersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME, true);
        }
        // On infold products with a landscape front camera, in display mode 1, a persisted front
        // id moves to the second front id.
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera() && FoldScreenManager.getDisplayMode() == 1 && persistCameraId.equals(GlobalCameraManager.getInstance().getFrontCameraId())) {
            PreferencesUtil.writePersistCameraId(cameraEntryType, GlobalCameraManager.getInstance().getSecondFrontCameraId(), true);
        }
        tag3.end();
        Log tag4 = Log.beginTrace("CameraQuickStarterManager", "isFromCyberVerse");
        if (ActivityUtil.isFromCyberVerse(this.activity)) {
            PreferencesUtil.writePersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME, true);
        }
        tag4.end();
        Log tag5 = Log.beginTrace("CameraQuickStarterManager", "cosplay_mode");
        String persistMode = PreferencesUtil.readPersistMode(cameraEntryType, "com.huawei.camera2.mode.photo.PhotoMode");
        tag5.end();
        Log tag6 = Log.beginTrace("CameraQuickStarterManager", "prophoto_mode");
        // Raw ProPhotoMode pins the id to the back camera name, or to the separately persisted raw
        // pro-photo id when zoom persistence is requested.
        if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(persistMode) && ModeUtil.isRawOpened(persistMode)) {
            String proPhotoRawCameraId = HwCameraAdapterWrap.getCameraAbility().getBackCameraName();
            if (isNeedPersistZoom()) {
                proPhotoRawCameraId = PreferencesUtil.readPersistCameraIdProPhotoRaw(cameraEntryType, ConstantValue.CAMERA_BACK_NAME);
            }
            Log.info("CameraQuickStarterManager", "pro-photo, raw open, write persist cameraId=" + proPhotoRawCameraId);
            PreferencesUtil.writePersistCameraId(cameraEntryType, proPhotoRawCameraId, true);
        }
        tag6.end();
        // Multi-shot rules align the id with the mode's lens config. A persisted wide id, with
        // config not "1" and no zoom persistence, gives the back name; a non-wide id with config
        // "1" and a known wide id gives the wide id.
        if (CameraMtkUtil.isSupportMtkMultiShot()) {
            boolean needPersistZoom = isNeedPersistZoom();
            boolean isModeDefaultWide = "1".equals(CameraResolutionUtil.getLensConfig(persistMode, false));
            String wideAngleId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
            Log.debug("CameraQuickStarterManager", "resetLastingCameraId : persistCameraId = " + persistCameraId + " ; wideCameraId = " + wideAngleId + " ; isModeDefaultWide = " + isModeDefaultWide + " ; isNeedPersist = " + needPersistZoom);
            if (persistCameraId.equals(wideAngleId) && !isModeDefaultWide && !needPersistZoom) {
                PreferencesUtil.writePersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME, true);
            }
            if (!persistCameraId.equals(wideAngleId) && isModeDefaultWide && wideAngleId != null) {
                PreferencesUtil.writePersistCameraId(cameraEntryType, wideAngleId, true);
            }
            if ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(persistMode) && !persistCameraId.equals(ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID)) {
                PreferencesUtil.writePersistCameraId(cameraEntryType, ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID, true);
            }
            // Runs after the aperture rule above and overrides it: when the back logical constant
            // equals the back name, both the id and the mode are reset to this entry type's
            // defaults.
            if (Util.isAlgoArch1() && "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(persistMode) && ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID.equals(ConstantValue.CAMERA_BACK_NAME)) {
                PreferencesUtil.writePersistCameraId(cameraEntryType, ConstantValue.CAMERA_BACK_NAME, true);
                PreferencesUtil.writePersistMode(cameraEntryType, PreferencesUtil.getDefaultMode(cameraEntryType), true);
                Log.debug("CameraQuickStarterManager", "mtk logical id init failed,when mode is AperturePhotoMode");
            }
        }
        tag.end();
        Log tag7 = Log.begin("CameraQuickStarterManager", "startQuickStarterIfNeeded");
        boolean quickStarterStarted = false;
        // Only the first call since the flag was last cleared tries a quick start; later calls
        // fall through to a plain openCamera.
        if (!this.quickStartStarted) {
            this.quickStartStarted = true;
            // Quick start is skipped when a callback exists, the zoom range is active and the
            // persister says to persist, unless the current mode is an IxdeZo mode. In that case
            // the camera is opened plainly below.
            if (this.permissionCallback == null || !NextGenerationZoomFunction.isZoomRangeActive() || !this.permissionCallback.getZoomRatioPersister().shouldPersist() || ModeUtil.isIxdeZoMode(this.dependency.getCurrentMode())) {
                // prepareCamera supplies characteristics for the chosen id; quick start continues
                // only when they are non-null and the camera type is 2.
                SilentCameraCharacteristics preparedCharacteristics = this.cameraController.prepareCamera();
                if (preparedCharacteristics != null && CameraUtil.getCurrentCameraType(preparedCharacteristics) == 2) {
                    String cameraPersistMode = SizeUtil.getCameraPersistMode(ActivityUtil.getCameraEntryType(this.activity));
                    PermissionStateCallback permissionStateCallback = this.permissionCallback;
                    String persistCaptureSize = SizeUtil.getPersistCaptureSize(cameraPersistMode, permissionStateCallback != null && permissionStateCallback.getZoomRatioPersister() != null && this.permissionCallback.getZoomRatioPersister().shouldPersist());
                    // Without a valid persisted capture size there is nothing to size a session
                    // from, so the plain path is used.
                    if (SizeUtil.isValidSizeString(persistCaptureSize)) {
                        boolean isScreenSizeChanged;
                        // The screen-size check applies only where isAltaProduct is true and never
                        // blocks quick start elsewhere; on those products a blocked quick start
                        // counts as changed.
                        if (ProductTypeUtil.isAltaProduct()) {
                            if (!AltProductUtil.isQuickStartBlocked()) {
                                String quickStartState = PreferencesUtils.readQuickStartStateInfo(2, 48, null);
                                // No saved state, or one ending in "not_full", counts as
                                // unchanged.
                                if (quickStartState == null || quickStartState.endsWith("not_full")) {
                                    isScreenSizeChanged = false;
                                } else {
                                    UiType lastUiType = UiType.parseString(quickStartState);
                                    int displayMode = FoldScreenManager.getDisplayMode();
                                    int foldState = FoldScreenManager.getFoldState();
                                    UiType currentUiType;
                                    if (displayMode == 1) {
                                        if (foldState == 3) {
                                            currentUiType = UiType.ALT_FOLD;
                                        } else {
                                            currentUiType = UiType.TAH_FULL;
                                        }
                                    } else {
                                        currentUiType = UiType.PHONE;
                                    }
                                    // Only a move between PHONE and a non-PHONE type counts as a
                                    // change. For example, ALT_FOLD to TAH_FULL is unchanged,
                                    // while PHONE to TAH_FULL is changed and falls back to
                                    // openCamera.
                                    if (lastUiType == currentUiType) {
                                        isScreenSizeChanged = false;
                                    } else if (lastUiType != UiType.PHONE && currentUiType != UiType.PHONE) {
                                        isScreenSizeChanged = false;
                                    } else {
                                        Log.debug("AltProductUtil", "Quick Start screen size change");
                                        isScreenSizeChanged = true;
                                    }
                                }
                            } else {
                                isScreenSizeChanged = true;
                            }
                        } else {
                            isScreenSizeChanged = false;
                        }
                        if (isScreenSizeChanged) {
                            tag7.end();
                        } else {
                            Log.info("CameraQuickStarterManager", "startQuickStarterIfNeeded go with quick starter, capturesize is " + persistCaptureSize);
                            // Chooses PhotoAlgoQuickStartController when the algorithm platform
                            // supports the persisted mode, otherwise PhotoQuickStartController.
                            boolean supportedByAlgoPlatform = HwCameraAdapterWrap.getCameraAbility().isModeSupportedByAlgoPlatform(cameraPersistMode, true);
                            if (supportedByAlgoPlatform) {
                                Log.info("CameraQuickStarterManager", "getBackCameraPhotoModePersistCaptureSize service host mode");
                            }
                            boolean canStart = true;
                            if (this.quickStarter == null) {
                                // A controller that is not a CameraService cannot drive a quick
                                // starter, so canStart becomes false and the plain openCamera runs
                                // below.
                                if (this.cameraController instanceof CameraService) {
                                    this.quickStarter = supportedByAlgoPlatform ? new PhotoAlgoQuickStartController(this.activity, (CameraService) this.cameraController, this.startPreviewManager, preparedCharacteristics) : new PhotoQuickStartController(this.activity, (CameraService) this.cameraController, this.startPreviewManager, preparedCharacteristics);
                                } else {
                                    canStart = false;
                                }
                            }
                            if (canStart) {
                                // The quick starter joins the bus before the camera opens. Session
                                // parameters are computed after openCamera from the persisted
                                // size, and only then is the preview size read.
                                this.quickStarter.init(this.bus);
                                this.cameraController.openCamera(this.activity);
                                this.quickStarter.calculateParameterForCreateSession(SizeUtil.convertSizeStringToSize(persistCaptureSize), preparedCharacteristics, this.activity, CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported(), cameraPersistMode);
                                this.previewSize = this.quickStarter.getPreviewSize();
                                quickStarterStarted = true;
                                // Stored statically so finishQuickStart can release it once the
                                // first mode is active.
                                setPendingQuickStarter(this.quickStarter);
                            }
                            tag7.end();
                        }
                    } else {
                        tag7.end();
                    }
                } else {
                    tag7.end();
                }
            } else {
                Log.info("CameraQuickStarterManager", "startQuickStarterIfNeeded skipped, warm boot in wide angle, except twins Video");
                tag7.end();
            }
        } else {
            tag7.end();
        }
        // Each run calls openCamera exactly once: above on the quick path, here on every other
        // path.
        if (!quickStarterStarted) {
            this.cameraController.openCamera(this.activity);
        } else {
            quickStarted = true;
        }
        if (!FeatureSupport.isDualPrimarySecondMode(PreferencesUtil.readPersistMode(ActivityUtil.getCameraEntryType(this.activity), "com.huawei.camera2.mode.photo.PhotoMode"))) {
            isNeedPersistZoom();
        }
    }

    /**
     * Clears only the static started flag; a pending quick starter stays until finishQuickStart.
     */
    public static void resetQuickStarted() {
        quickStarted = false;
    }

    private static synchronized void setPendingQuickStarter(BaseQuickStarter starter) {
        pendingQuickStarter = starter;
    }

    /**
     * Whether a quick start is running that the first active mode has not yet taken over.
     *
     * @return true while a quick starter is pending
     */
    public static synchronized boolean isQuickStartPending() {
        return pendingQuickStarter != null;
    }

    /**
     * Ends the pending quick start once a mode is active: the quick starter leaves the bus.
     */
    public static synchronized void finishQuickStart() {
        // Repeat calls do nothing once the pending starter has been released and cleared.
        if (pendingQuickStarter != null) {
            Log.debug("CameraQuickStarterManager", "finishQuickStart");
            pendingQuickStarter.release();
            pendingQuickStarter = null;
        }
    }

    /**
     * Refreshes camera ability and re-enters a CameraActivity with its intent. Returns true only
     * when a permission callback was told of the update, and callers record permission status 0
     * only on true.
     */
    private boolean updateCameraAbility() {
        Activity activity = this.activity;
        HwCameraAdapterWrap.updateHwCameraAbility(activity);
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).reEnterAfterPermissionGranted(new SafeIntent(activity.getIntent()));
        }
        if (this.permissionCallback == null) {
            return false;
        }
        this.permissionCallback.onCameraAbilityUpdated();
        return true;
    }

    static String getInitialCameraId(CameraQuickStarterManager manager) {
        // "-1" marks no stored id. The PhotoMode mapping with argument 2 is tried next, and a
        // result of -100 falls back to the ability's default camera id.
        String persistCameraId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType(manager.activity), "-1");
        if ("-1".equals(persistCameraId)) {
            int cameraIdForMode = LogicCameraIdMapper.getCameraIdForMode(2, "com.huawei.camera2.mode.photo.PhotoMode");
            if (cameraIdForMode != -100) {
                return String.valueOf(cameraIdForMode);
            }
            return HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
        }
        return persistCameraId;
    }

    /**
     * Adjusts a start id for folding products and may write the adjusted id to preferences; later
     * rules override earlier ones.
     */
    static String getCameraIdForFold(CameraQuickStarterManager manager, String startCameraId) {
        Log.debug("CameraQuickStarterManager", "start Camera id : " + startCameraId + ", isOutFoldWithoutFrontCamera : " + ProductTypeUtil.isOutFoldWithoutFrontCamera());
        int cameraEntryType = ActivityUtil.getCameraEntryType(manager.activity);
        String cameraId = startCameraId;
        // Outward-folding products without a front camera start on the back camera, unless
        // ProPhotoMode is persisted with raw open, which keeps the incoming id.
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera()) {
            String persistMode = PreferencesUtil.readPersistMode(cameraEntryType, "com.huawei.camera2.mode.photo.PhotoMode");
            Log.debug("CameraQuickStarterManager", "persistMode : " + persistMode + ", isRawOpened : " + ModeUtil.isRawOpened(persistMode));
            if (!"com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(persistMode) || !ModeUtil.isRawOpened(persistMode)) {
                cameraId = ConstantValue.CAMERA_BACK_NAME;
            }
        }
        // This tests the incoming id, not cameraId, against the MTK back logical id.
        if (ProductTypeUtil.isTetonProductByDevice() && AppUtil.getDisplayMode() == 1 && !startCameraId.equals(ConstantValue.MTK_CAMERA_BACK_LOGICAL_ID)) {
            ValueUtil.debugLog("Teton product camera id : ", cameraId, "CameraQuickStarterManager");
            cameraId = ConstantValue.CAMERA_BACK_NAME;
        }
        Log.debug("CameraQuickStarterManager", "Camera id : " + cameraId);
        // In display mode 1, a front or second-front persisted id, or back-as-front state 3, moves
        // to the second front id. In display mode 2, a second-front id moves to the front id. Both
        // cases write back; other modes change nothing.
        if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
            Log.debug("CameraQuickStarterManager", "getBackAsFrontCaptureState : " + AppUtil.getBackAsFrontCaptureState());
            String persistCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, ConstantValue.CAMERA_DEFAULT_NAME);
            if (FoldScreenManager.getDisplayMode() == 1) {
                if (persistCameraId.equals(GlobalCameraManager.getInstance().getFrontCameraId()) || persistCameraId.equals(GlobalCameraManager.getInstance().getSecondFrontCameraId()) || AppUtil.getBackAsFrontCaptureState() == 3) {
                    cameraId = GlobalCameraManager.getInstance().getSecondFrontCameraId();
                    PreferencesUtil.writePersistCameraId(cameraEntryType, cameraId, true);
                }
            } else if (FoldScreenManager.getDisplayMode() != 2) {
                Log.pass();
            } else if (persistCameraId.equals(GlobalCameraManager.getInstance().getSecondFrontCameraId())) {
                cameraId = GlobalCameraManager.getInstance().getFrontCameraId();
                PreferencesUtil.writePersistCameraId(cameraEntryType, cameraId, true);
            }
            // Back-for-front capture overrides every earlier choice with the back camera name,
            // without writing it to preferences.
            if (AppUtil.isBackForFrontCaptureState()) {
                cameraId = ConstantValue.CAMERA_BACK_NAME;
            }
        }
        ValueUtil.debugLog("getCameraIdForFold Camera id : ", cameraId, "CameraQuickStarterManager");
        return cameraId;
    }

    /**
     * Returns the per-segment story camera id. It is empty for a null mode, the two excluded modes
     * or an empty segment id, and also when no stored, default or mapped id is found.
     */
    static Optional getStoryPersistCameraId(CameraQuickStarterManager manager, String modeName, DynamicModeGroup dynamicModeGroup) {
        Log.info("CameraQuickStarterManager", "hasClipSaved:" + StoryController.getDataManager().getClips().size());
        if (modeName == null || modeName.equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode") || modeName.equals("com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode")) {
            return Optional.empty();
        }
        String currentSegmentId = dynamicModeGroup.getCurrentSegmentId();
        if (StringUtil.isEmptyString(currentSegmentId)) {
            return Optional.empty();
        }
        // The segment's default id from the map serves as the fallback for the stored read.
        String defaultSegmentCameraId = StorySegmentPersistUtil.getDefaultSegmentCameraIdMap().get(currentSegmentId);
        String storyCameraId = StorySegmentPersistUtil.readPersistCameraIdStoryMode(ActivityUtil.getCameraEntryType(manager.activity), currentSegmentId, defaultSegmentCameraId);
        // Only StoryMode gets a mapped fallback; a mapper result of -100 leaves the id null and
        // the Optional empty.
        if (storyCameraId == null && "com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
            int cameraIdForMode = LogicCameraIdMapper.getCameraIdForMode(2, modeName);
            if (cameraIdForMode != -100) {
                storyCameraId = String.valueOf(cameraIdForMode);
            }
        }
        return Optional.ofNullable(storyCameraId);
    }

    /**
     * Chooses a start id from the persisted id and the mode. With no mode, ids that are neither
     * the back name nor a front camera revert to the default; story modes try the StoryMode
     * mapping; other modes use a mapping keyed by whether the persisted id is a back camera (2) or
     * not (1).
     */
    static String getPersistCameraIdForMode(CameraQuickStarterManager manager, String modeName) {
        String defaultCameraId = HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId();
        String persistCameraId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType(manager.activity), defaultCameraId);
        Activity activity = manager.activity;
        Log.debug("CameraQuickStarterManager", "persistCameraId: " + persistCameraId + ", defaultCameraId: " + defaultCameraId + ", entryType : " + ActivityUtil.getCameraEntryType(activity));
        if (StringUtil.isEmptyString(modeName)) {
            if (!HwCameraAdapterWrap.getCameraAbility().getBackCameraName().equals(persistCameraId) && !CameraUtil.isFrontCamera(persistCameraId)) {
                Log.debug("CameraQuickStarterManager", "restore persistCameraId");
                return defaultCameraId;
            }
            return persistCameraId;
        }
        int cameraIdForMode;
        // For StoryMode or the story group the mapper runs inside this condition. Any result other
        // than -100 skips the block and is returned (StoryMode mapped to 4 returns "4"), while
        // -100 falls into the general branch.
        if (!("com.huawei.camera2.mode.story.StoryMode".equals(modeName) || "DynamicStoryModeGroup".equals(modeName)) || (cameraIdForMode = LogicCameraIdMapper.getCameraIdForMode(2, "com.huawei.camera2.mode.story.StoryMode")) == -100) {
            boolean rawProPhoto = "com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(modeName) && ModeUtil.isRawOpened(modeName);
            // Raw ProPhotoMode and devices without logic-camera support keep the persisted id.
            if (!LogicCameraIdMapper.isLogicCameraSupported() || rawProPhoto) {
                return persistCameraId;
            }
            cameraIdForMode = LogicCameraIdMapper.getCameraIdForMode(GlobalCameraManager.getInstance().isBackCamera(persistCameraId) ? 2 : 1, modeName);
            DebugLogger.logWithBuilder(new StringBuilder("currentMode: ").append(modeName).append(", cameraId: ").append(cameraIdForMode).append(", persistCameraId: "), persistCameraId, "CameraQuickStarterManager");
            // A mode with no mapping for this facing keeps the persisted id instead of "-100".
            if (cameraIdForMode == -100) {
                return persistCameraId;
            }
        }
        return String.valueOf(cameraIdForMode);
    }

    /**
     * True only when a callback and its zoom persister both exist and getPersistAndReset returns
     * true.
     */
    private boolean isNeedPersistZoom() {
        return this.permissionCallback != null && this.permissionCallback.getZoomRatioPersister() != null && this.permissionCallback.getZoomRatioPersister().getPersistAndReset();
    }

    public final StartPreviewManager getStartPreviewManager() {
        return this.startPreviewManager;
    }

    public final void notifyCameraInfoToLauncher() {
        String persistCameraId;
        int cameraEntryType = ActivityUtil.getCameraEntryType(this.activity);
        // Only entry types whose bits all lie inside mask 48 broadcast: 16 passes since 16 & 48 is
        // 16, while 1 stops since 1 & 48 is 0. A missing persisted id also stops.
        if ((cameraEntryType & 48) != cameraEntryType || (persistCameraId = PreferencesUtil.readPersistCameraId(cameraEntryType, null)) == null) {
            return;
        }
        if (persistCameraId.equals(this.lastNotifiedCameraId)) {
            return;
        }
        Log tag = Log.beginTrace("CameraQuickStarterManager", "notifyCameraInfoToLauncher");
        // Recorded before parsing, so an id that fails to parse is not retried until a different
        // id is persisted.
        this.lastNotifiedCameraId = persistCameraId;
        try {
            int currentId = Integer.parseInt(persistCameraId);
            int defaultId = Integer.parseInt(HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId());
            Intent intent = new Intent("com.huawei.camera.action.PREFERENCE_CHANGED");
            intent.putExtra("current_id", currentId);
            intent.putExtra("default_id", defaultId);
            // Sent with a receiver permission, so only receivers holding it get the current and
            // default ids.
            AppUtil.getApplicationContext().sendBroadcast(intent, "com.huawei.camera.permission.PREFERENCE_PROVIDER");
        } catch (NumberFormatException e) {
            ExceptionLogger.logNumberError(e, new StringBuilder("sendMainEntryCameraIdChangeBroadcast NumberFormatException : "), "CameraQuickStarterManager");
        }
        tag.end();
    }

    public final void stopQuickStarter() {
        Log.debug("x0", "onStopTasks");
        // Clears only the one-attempt guard so the next grant may try a quick start again; no
        // quick starter is released here.
        this.quickStartStarted = false;
    }

    public final void setModeSwitchService(ModeSwitchService modeSwitchService) {
        this.modeSwitchService = modeSwitchService;
    }

    public final void setPermissionStateCallback(PermissionStateCallback permissionStateCallback) {
        this.permissionCallback = permissionStateCallback;
    }

    @Override
    protected final void dismissPermissionDialog() {
        boolean needUpdateAbility = true;
        // The logged flag is read before super.dismissPermissionDialog; the decision below reads
        // the status again afterwards.
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("onCorePermissionGranted isNeedUpdateCameraAbility:"), PreferencesUtil.getLastStatusCameraPermission(-1) != 0, "CameraQuickStarterManager");
        super.dismissPermissionDialog();
        if (PreferencesUtil.getLastStatusCameraPermission(-1) == 0) {
            needUpdateAbility = false;
        }
        // Ability is refreshed only while the status is not yet 0, and 0 is recorded only when the
        // refresh reached a callback. Without a callback, the refresh repeats on the next
        // dismissal.
        if (needUpdateAbility && updateCameraAbility()) {
            PreferencesUtil.setLastStatusCameraPermission(0);
        }
        if (this.permissionCallback != null) {
            this.permissionCallback.onCorePermissionsGranted();
        }
        // Runs last, after the callback, so the id rewrites and openCamera follow whatever the
        // callback did.
        resetLastingCameraId();
    }

    @Override
    protected final void cancelPendingRequest() {
        super.cancelPendingRequest();
        // Lets a later grant try the quick start again.
        this.quickStartStarted = false;
    }

    @Override
    protected final void onPermissionsGranted(String[] strArr) {
        boolean cameraGranted;
        Log.debug("CameraQuickStarterManager", "onRequestPermissionsGranted");
        super.onPermissionsGranted(strArr);
        // Sets cameraGranted only if the CAMERA permission is among the granted permissions. Other grants skip
        // the ability refresh but still reset the camera id.
        int length = strArr.length;
        int i = 0;
        while (true) {
            if (i < length) {
                if (strArr[i].equals("android.permission.CAMERA")) {
                    cameraGranted = true;
                    break;
                }
                i++;
            } else {
                cameraGranted = false;
                break;
            }
        }
        // Unlike dismissPermissionDialog, this path does not check the stored status first; it
        // refreshes whenever CAMERA was granted, then records 0 only if a callback received the
        // update.
        if (cameraGranted && updateCameraAbility()) {
            PreferencesUtil.setLastStatusCameraPermission(0);
        }
        // Runs whether or not CAMERA was among the grants.
        resetLastingCameraId();
    }

    public final Bus getBus() {
        return this.bus;
    }

    public final CameraController getCameraController() {
        return this.cameraController;
    }

    public final CameraEventHandler getDeviceEventHub() {
        return this.deviceEventHub;
    }

    /**
     * Null unless the quick-start path ran on this instance.
     */
    public final Size getPreviewSize() {
        return this.previewSize;
    }
}
