/*
 * Applies cross-feature restrictions through the UI service's conflict params: location is
 * disabled outside the "normal" run mode or in a secure camera, the light-spot feature depends on
 * temperature, flash features are disabled on full-screen pages and at low battery or low
 * temperature, color mode depends on the smart-assistant action, and some modes are limited in
 * video encoding. attach runs the setup in a fixed order: addCallback creates the external
 * processors that attach then iterates, and addCallbackInAttach registers the event bus, the
 * full-screen page callback, the mute receiver and a recorder callback. The preview capture
 * callback reads memory and dark-scene values from each result to limit slow-motion resolution and
 * fps and to show a tip. It shares isModeSwitching with the mode-switch callback, so results that
 * arrive during a switch are skipped. detach unregisters the bus, stops the low-battery executor
 * and removes the preview callback.
 */
package com.huawei.camera2.uiservice.innerfunction;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OverTemperatureService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.mute.SystemMuteChangeReceiver;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.uiservice.controller.LowBatteryLowTempExecutor;
import com.huawei.camera2.uiservice.innerfunction.external.ExternalProcessorInterface;
import com.huawei.camera2.uiservice.innerfunction.external.ModeSwitchProcessor;
import com.huawei.camera2.uiservice.innerfunction.external.PhysicalIdProcessor;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * function for external conflict.
 */
public class CalleRioFunction extends FunctionBase {
    private static final String TAG = "CalleRioFunction";

    /**
     * Compared against memoryAvailable[DATA_LOC]: 0 applies the slow-motion restriction and 1
     * lifts it; any other value changes nothing.
     */
    private static final int MEMORY_DISABLE = 0;
    private static final int MEMORY_OK = 1;
    /**
     * The minimum accepted length of the memory-availability array, also used as the initial
     * capacity of the lists. A length of at least 10 keeps index DATA_LOC (5) in range.
     */
    private static final int MIN_LENGTH = 10;
    private static final int DATA_LOC = 5;
    private static final String VALUE_H264 = "H264";
    private Bus bus;
    /**
     * True while the slow-motion resolution and fps restriction is in force. It lets the capture
     * callback apply or lift the restriction once per transition rather than on every frame, and
     * attach resets it.
     */
    private boolean isDisable = false;
    private FullScreenPageService fullScreenPageService;
    private DisableFlashPageCallback disableFlashUnderFullPage;
    private SystemMuteChangeReceiver systemMuteChangeReceiver;
    private LowBatteryLowTempExecutor lowBatteryLowTempExecutor;
    /**
     * Created on the first addCallback call only, so later attaches reuse the same processor
     * instances.
     */
    private List<ExternalProcessorInterface> externalProcessors;
    private ModeSwitchService modeSwitchService;
    /**
     * The last dark-scene flag seen. attach resets it to 0, so a scene that is already dark when
     * the mode starts still triggers the tip.
     */
    private int currentScene = 0;

    /**
     * True between onSwitchModeBegin and onSwitchModeEnd; while it is true, captureCallback
     * ignores results.
     */
    private boolean isModeSwitching = false;
    private static List<String> disableList = new ArrayList<String>(MIN_LENGTH);

    static {
        disableList.add("1920x1080_960");
        disableList.add("1280x720_1920");
        disableList.add("1280x720_7680");
    }

    private ModeSwitchService.ModeSwitchCallback mModeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String previousModeName, @Nullable String previousModeId,
                                      @NonNull String currentModeName, @Nullable String currentModeId) {
            isModeSwitching = true;
            Log.debug(TAG, "onSwitchModeBegin: ");
        }

        @Override
        public void onSwitchModeEnd() {
            isModeSwitching = false;
            Log.debug(TAG, "onSwitchModeEnd: ");
        }
    };

    /**
     * Auto-switch entry and manual exit both re-evaluate the color-mode conflict and then let Util
     * close normal flash for external flash. Scene-position conflicts are ignored.
     */
    private SmartAssistantService.SmartAssistantCallback mSmartAssistantCallback = new SmartAssistantService.SmartAssistantCallback() {

        @Override
        public void onScenePositionConflict(boolean show) {}

        @Override
        public void onAutoSwitchEnter(int oldValue) {
            updateSmartActionStatus();
            Util.closeNormalFlashForExternalFlash(env);
        }

        @Override
        public void onManualSwitchExit(int newValue) {
            updateSmartActionStatus();
            Util.closeNormalFlashForExternalFlash(env);
        }
    };

    /**
     * The preview capture callback is added only when a mode exists and the back camera supports
     * slow motion 2. detach removes it under the same condition, so the two checks must change
     * together.
     */
    private void addCallback(final FunctionEnvironmentInterface environmentInterface) {
        if (environmentInterface != null && environmentInterface.getPlatformService() != null) {
            modeSwitchService = environmentInterface.getPlatformService().getService
                    (ModeSwitchService.class);
        }
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(mModeSwitchCallback);
        }

        if (environmentInterface != null && environmentInterface.getMode() != null &&
                CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            environmentInterface.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
        }

        if (externalProcessors == null) {
            externalProcessors = new ArrayList<>(MIN_LENGTH);
            externalProcessors.add(new PhysicalIdProcessor());
            externalProcessors.add(new ModeSwitchProcessor());
        }
    }

    /**
     * The null checks make bus registration, the full-screen callback and the mute receiver
     * one-time setups. detach nulls only bus, so only the bus is registered again on the next
     * attach.
     */
    private void addCallbackInAttach() {
        if (bus == null) {
            bus = env.getBus();
            bus.register(this);
        }
        if (fullScreenPageService == null) {
            fullScreenPageService = env.getPlatformService().getService(FullScreenPageService.class);
            if (fullScreenPageService != null) {
                if (disableFlashUnderFullPage == null) {
                    disableFlashUnderFullPage = new DisableFlashPageCallback(env.getUiService());
                }
                fullScreenPageService.addFullScreenPageCallBack(disableFlashUnderFullPage);
            }
        }

        if (systemMuteChangeReceiver == null){
            systemMuteChangeReceiver = new SystemMuteChangeReceiver();
            systemMuteChangeReceiver.initialize((Activity) env.getContext());
            // The mute receiver is released only when the activity is destroyed, not on detach.
            env.getUiService().addOnActivityDestroyListener(() -> systemMuteChangeReceiver.release());
        }

        // A new process callback is made on each call and added only when the capture flow is a
        // Recorder. It sets the receiver's ringer-mode flag to true while a capture is being
        // prepared and back to false on cancel, completion or failure.
        Mode.CaptureFlow.CaptureProcessCallback callback = newCameraCaptureProcessCallback();
        Mode mode = env.getMode();
        if (mode != null && mode.getCaptureFlow() instanceof Recorder){
            mode.getCaptureFlow().addCaptureProcessCallback(callback);
        }

    }

    /**
     * Reads FLASH_INFO_AVAILABLE from the current characteristics; attach uses it to decide
     * whether the low-battery/low-temperature executor is needed.
     */
    private boolean isSupportFlash(FunctionEnvironmentInterface env) {
        return env.getCharacteristics().get(
                CameraCharacteristics.FLASH_INFO_AVAILABLE);
    }

    private Mode.CaptureFlow.CaptureProcessCallback newCameraCaptureProcessCallback() {
        return new CameraCaptureProcessCallback() {

            @Override
            public void onCaptureProcessPrepare() {
                systemMuteChangeReceiver.setRingerModeChange(true);
            }

            @Override
            public void onCaptureProcessCanceled() {
                systemMuteChangeReceiver.setRingerModeChange(false);
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameters, TotalCaptureResult result) {
                systemMuteChangeReceiver.setRingerModeChange(false);
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure) {
                systemMuteChangeReceiver.setRingerModeChange(false);
            }
        };
    }

    /**
     * The executor's FlashExecutor acts on the same four flash features under
     * EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP. disableFlash sets a disabled param on each, and
     * enableFlash sets each back to null under that id. The executor is started as soon as it is
     * built.
     */
    private void newLowBatteryLowTempExecutor(final FunctionEnvironmentInterface environmentInterface) {
        lowBatteryLowTempExecutor = new LowBatteryLowTempExecutor(environmentInterface.getContext(),
                environmentInterface.getPlatformService(), new LowBatteryLowTempExecutor.FlashExecutor() {
            @Override
            public void disableFlash() {
                environmentInterface.getUiService().setConflictParam(FeatureId.FLASH, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
                environmentInterface.getUiService().setConflictParam(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
                environmentInterface.getUiService().setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
                environmentInterface.getUiService().setConflictParam(FeatureId.LP_FLASH,
                        new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP);
            }

            @Override
            public void enableFlash() {
                environmentInterface.getUiService().setConflictParam(FeatureId.FLASH, null,
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
                environmentInterface.getUiService().setConflictParam(FeatureId.FLASH_FRONT_SOFT, null,
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
                environmentInterface.getUiService().setConflictParam(FeatureId.FLASH_ASSIST_FOCUS,
                        null, FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP, false);
                environmentInterface.getUiService().setConflictParam(FeatureId.LP_FLASH, null,
                        FeatureId.EXTERNAL_CONFLICT_LOW_BATTERY_LOW_TEMP);
            }
        });
        lowBatteryLowTempExecutor.start(environmentInterface);
    }

    /**
     * Returns true for the time-lapse mode name (compared ignoring case) on the platform that
     * CustomConfigurationUtil.isQualcommPlatform() detects, and for the isIxdeZoMode, AI magic sky
     * and story modes (exact match). Any other name, including null, gives false.
     */
    private boolean onlySupportH264(String modeName) {
        //If it is Qualcomm platform,Timelapse Normal video only support h264 mode,h265 is not supported;
        if (CustomConfigurationUtil.isQualcommPlatform()) {
            if ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equalsIgnoreCase(modeName)) {
                return true;
            }
        }

        if (ModeUtil.isIxdeZoMode(modeName)) {
            return true;
        }

        if ("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(modeName)) {
            return true;
        }
        if ("com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
            return true;
        }
        return false;
    }

    /**
     * Limits VIDEO_ENCODE to the single value "off" and disables it. For isIxdeZoMode modes it
     * attaches a description string explaining the restriction; other modes get a plain disable.
     */
    private void setVideoEncodeConflict(@NonNull FunctionEnvironmentInterface env) {
        ConflictParam conflictParam = new ConflictParam();
        conflictParam.setLimitedValueSet(
                new ValueSet().setValues(Arrays.asList("off")));

        if (ModeUtil.isIxdeZoMode(env.getModeName())) {
            conflictParam.disable(R.string.efficient_video_encoding_format_description_with_dual_view);
        } else {
            conflictParam.disable();
        }
        env.getUiService().setConflictParam(FeatureId.VIDEO_ENCODE, conflictParam, FeatureId.EXTERNAL_CONFLICT_VIDEO_ENCODE);
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    public void attach(@NonNull FunctionEnvironmentInterface environmentInterface) {
        // currentScene and isDisable are reset so that slow-motion state from a previous mode does
        // not carry over.
        super.attach(environmentInterface);
        currentScene = 0;
        isDisable = false;
        // Must run before the loop below, because on the first attach addCallback is what creates
        // externalProcessors.
        addCallback(environmentInterface);
        for (ExternalProcessorInterface externalProcessor : externalProcessors) {
            externalProcessor.attach(environmentInterface);
        }
        if (onlySupportH264(environmentInterface.getModeName())) {
            setVideoEncodeConflict(environmentInterface);
        }

        // The executor is created only when none exists and flash is available. detach nulls it,
        // so each attach that follows a detach starts a fresh one.
        if (lowBatteryLowTempExecutor == null && isSupportFlash(environmentInterface)) {
            newLowBatteryLowTempExecutor(environmentInterface);
        }

        addCallbackInAttach();
        // Any run mode other than "normal" disables location outright. Otherwise a secure-camera
        // activity gets a modifiable disable with an explanatory string. In every other case no
        // call is made, so this code sets no location param.
        ConflictParam locationConflict = null;
        if (!"normal".equals(CustomConfigurationUtil.getRunmode())) {
            locationConflict = new ConflictParam().disable();
        } else if (environmentInterface.getContext() instanceof Activity
                && ActivityUtil.isSecureCamera((Activity)
                environmentInterface.getContext())) {
            locationConflict = new ConflictParam().disableModifiable(R.string.secure_camera_location_disabled_info);
        }
        if (locationConflict != null) {
            environmentInterface.getUiService().setConflictParam(FeatureId.LOCATION,
                    locationConflict, FeatureId.EXTERNAL_CONFLICT);
        }
        SmartAssistantService smartAssistantService = environmentInterface.getPlatformService()
                .getService(SmartAssistantService.class);
        if (smartAssistantService != null) {
            // The color-mode conflict is set at once, so it is correct before the first
            // smart-assistant callback arrives.
            updateSmartActionStatus();
            smartAssistantService.addSmartAssistantCallback(mSmartAssistantCallback);
        }
        OverTemperatureService temperatureService =
                environmentInterface.getPlatformService().getService(OverTemperatureService.class);
        // A temperature service reporting a non-zero value sets restoreDefault on the light-spot
        // feature. A missing service or a value of 0 sets null under the same
        // keep-during-mode-switch id.
        if (temperatureService != null && temperatureService.currentTemperatureValue() != 0) {
            environmentInterface.getUiService().setConflictParam(
                    FeatureId.FAIR_LIGHT_LIGHTSPOT, new ConflictParam().restoreDefault(), FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        } else {
            environmentInterface.getUiService().setConflictParam(
                    FeatureId.FAIR_LIGHT_LIGHTSPOT, null, FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        }
    }

    @Override
    public void detach(boolean releasePlugin) {
        super.detach(releasePlugin);
        Log.debug(TAG, "detach: ");
        // Nulling bus lets addCallbackInAttach register again on the next attach.
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }

        if (lowBatteryLowTempExecutor != null) {
            lowBatteryLowTempExecutor.stop();
            lowBatteryLowTempExecutor = null;
        }

        // camera first start and front condition,env getMode 采取NPE规避
        if (env != null && env.getMode() != null &&
                CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        }
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.EXTERNAL_CONFLICT;
    }

    /**
     * Because the subscription is sticky, the last orientation event posted is delivered as soon
     * as the bus registers. It is ignored when rotation is unsupported or the value is -1;
     * otherwise it goes to the executor, if one exists.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }
        if (event.getOrientationChanged() == -1) {
            return;
        }
        if (lowBatteryLowTempExecutor != null) {
            lowBatteryLowTempExecutor.setOrientation(event.getOrientationChanged(), true);
        }
    }

    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            if (result == null) {
                Log.error(TAG, "onCaptureCompleted: result is null!");
                return;
            }
            if (isModeSwitching) {
                Log.debug(TAG, "onCaptureCompleted: isModeSwitching!");
                return;
            }
            // The raw array goes to AppUtil before validation, so a null or short array is passed
            // on as well.
            int []memoryAvailable = result.get(CaptureResultEx.HUAWEI_SCENE_MEMORY_AVAILABLE);

            AppUtil.setSuperSlowMotionRamStatus(memoryAvailable);
            if (memoryAvailable == null || memoryAvailable.length < MIN_LENGTH) {
                Log.error(TAG, "onCaptureCompleted: error!");
                return;
            }
            // Only the slow-motion and super-slow-motion modes are handled. The restriction is
            // applied only in slow motion but lifted in either mode. For example, in slow motion
            // with memoryAvailable[5] == 0 and isDisable false, the restriction is applied; a
            // later frame with 1 clears both features and resets isDisable.
            if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(
                    env.getModeName()) || "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(
                    env.getModeName())) {
                if (memoryAvailable[DATA_LOC] == MEMORY_DISABLE && !isDisable
                        && "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(env.getModeName())) {
                    isDisable = true;
                    updateConflictWhenMemoryDisable();
                    Log.debug(TAG, "onCaptureCompleted: disable!");
                }
                if (memoryAvailable[DATA_LOC] == MEMORY_OK && isDisable) {
                    isDisable = false;
                    env.getUiService().setConflictParam(
                            FeatureId.SLOW_MOTION_RESOLUTION, null, FeatureId.EXTERNAL_CONFLICT, true);
                    env.getUiService().setConflictParam(
                            FeatureId.SLOW_MOTION_SETTING_FPS, null, FeatureId.EXTERNAL_CONFLICT, true);
                    Log.debug(TAG, "onCaptureCompleted: enable!");
                }
            }

            // The tip appears only when the flag changes to 1, so consecutive dark frames show it
            // once. A change back to 0 is only recorded.
            Integer isDarkScene = result.get(CaptureResultEx.HUAWEI_SLOW_MOTION_IS_DARK_SCENE);
            if (isDarkScene != null && ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(env.getModeName()) ||
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(env.getModeName()))) {
                if (currentScene != isDarkScene) {
                    currentScene = isDarkScene;
                    // 1 marks a dark scene
                    if (currentScene == 1) {
                        env.getPlatformService().getService(TipsPlatformService.class).showToast(
                                env.getContext().getString(R.string.slow_motion_dark_scene_tip),
                                "default", 3000);
                    }
                }
            }
        }
    };

    /**
     * Disables only the "1280x720" resolution value and the "960" fps value, attaching specialInfo
     * "120" to the fps restriction. Other values stay selectable.
     */
    private void updateConflictWhenMemoryDisable() {
        env.getUiService().setConflictParam(
                FeatureId.SLOW_MOTION_RESOLUTION, new ConflictParam().setDisabledValueSet(
                        new ValueSet().setValues(Arrays.asList
                                ("1280x720"))), FeatureId.EXTERNAL_CONFLICT, true);
        env.getUiService().setConflictParam(
                FeatureId.SLOW_MOTION_SETTING_FPS, new ConflictParam().setDisabledValueSet(
                        new ValueSet().setValues(Arrays.asList("960")))
                        .specialInfo("120"), FeatureId.EXTERNAL_CONFLICT, true);
    }


    /**
     * Holds only the UI service. onShow disables FLASH and FLASH_FRONT_SOFT only when the shown
     * view asks for it, while onHide always sets both back to null, whichever view was shown.
     */
    private static class DisableFlashPageCallback extends FullScreenPageService.FullScreenPageCallBack {

        private final UiServiceInterface uiService;

        DisableFlashPageCallback(UiServiceInterface uiService) {
            this.uiService = uiService;
        }

        @Override
        public void onShow(FullScreenView view) {
            if (view != null) {
                boolean isNeedDisableFlash = view.isNeedDisableFlash();
                if (isNeedDisableFlash) {
                    uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().disable(),
                                               FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
                    uiService.setConflictParam(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable(),
                                               FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
                }
            }
        }

        @Override
        public void onHide() {
            uiService.setConflictParam(FeatureId.FLASH, null, FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
            uiService.setConflictParam(FeatureId.FLASH_FRONT_SOFT, null, FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        }
    }

    /**
     * update the status of smart action.
     */
    private void updateSmartActionStatus() {
        // The entry type stays 0 when the context is not an Activity. The action is read only when
        // the persisted mode is a smart-assistant mode; otherwise currentAction stays 0.
        // COLOR_MODE is disabled only for a smart-action status and set to null otherwise.
        int cameraEntryType = 0;
        if (env.getContext() instanceof Activity) {
            cameraEntryType = ActivityUtil.getCameraEntryType((Activity) env.getContext());
        }
        String persistMode = PreferencesUtil.readPersistMode(cameraEntryType, null);
        int currentAction = 0;
        if (SmartAssistantUtil.containsMode(persistMode) && env.getContext() instanceof Activity) {
            currentAction = SmartAssistantUtil.actionNameToStatus(
                    PreferencesUtil.readSmartAssistantAction((Activity) env.getContext()));
        }
        if (SmartAssistantUtil.isSmartActionStatus(currentAction)) {
            env.getUiService().setConflictParam(FeatureId.COLOR_MODE,
                    new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT);
        } else {
            env.getUiService().setConflictParam(FeatureId.COLOR_MODE, null, FeatureId.EXTERNAL_CONFLICT);
        }
    }
}
