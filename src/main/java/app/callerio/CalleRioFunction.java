/*
 * Keeps the camera's external conflict rules up to date while this function is attached to a mode.
 * attach registers several listeners: a mode-switch callback, a preview capture callback, the bus,
 * a full-screen page callback, a smart-assistant callback and a recorder callback. The preview
 * capture callback reads vendor RAM and FPS status from each result to restrict or restore
 * slow-motion resolution and frame-rate choices. attach also sets fixed conflicts for video
 * encoding, location and light spot, chosen from the mode name, run mode, secure-camera state and
 * temperature. Two flash executors guard flash for low battery or low temperature and for
 * overheating; initOverheatProtection creates them from both initEnv and attach. detach
 * unregisters the bus, stops the low-battery executor and removes the preview callback.
 */
package app.callerio;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.view.OrientationEventListener;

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
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.uiservice.controller.FlashStateController;
import com.huawei.camera2.uiservice.controller.LowBatteryLowTempExecutor;
import com.huawei.camera2.uiservice.innerfunction.external.ExternalProcessorInterface;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import mute.RingerModeMonitor;

import app.conflict2.SuperModeSwitchListener;
import app.conflict2.VideoFpsConflictProcessor;
import app.ui.VendorKeys;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class is used to add private conflict rules into module
 */
public final class CalleRioFunction extends FunctionBase
{
    private static final String TAG = "CalleRioFunction";
    /**
     * Full mode class names, compared with env.getModeName() to decide whether the slow-motion
     * status in capture results applies.
     */
    private static final String MODE_SLOW_MOTION = "com.huawei.camera2.mode.slowmotion.SlowMotionMode";
    private static final String MODE_SUPER_SLOW_MOTION = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode";

    /**
     * Raw list, built on the first attach only, then attached again to the environment on every
     * later attach; each element is cast to ExternalProcessorInterface.
     */
    private ArrayList externalProcessors;
    /**
     * Created lazily by initOverheatProtection. detach sets it to null, so the next attach or
     * initEnv builds a new one.
     */
    private FlashStateController flashController;
    /**
     * Started on every initOverheatProtection call, then stopped and set to null in detach so that
     * the next cycle creates and starts a new executor.
     */
    private LowBatteryLowTempExecutor lowBatteryExecutor;
    private FullScreenFlashCallback fullScreenFlashCallback;
    private FullScreenPageService fullScreenPageService;
    /**
     * Non-null exactly while this object is registered on the bus; detach unregisters it and sets
     * it to null so the next attach registers again.
     */
    private Bus bus;
    private ModeSwitchService modeSwitchService;
    private static ArrayList supportedResolutions = new ArrayList(10);
    /**
     * True while the slow-motion resolution and FPS restriction from applySlowMotionConflicts is
     * in force. It stops the restriction from being applied again on every frame and guards the
     * restore.
     */
    private boolean slowMotionLimited = false;
    /**
     * Last FPS status seen in a capture result. A toast appears only when the value changes to 1,
     * so a run of identical results shows it once.
     */
    private int currentFpsState = 0;
    static {
        supportedResolutions.add( "1920x1080_960");
        supportedResolutions.add( "1280x720_1920");
        supportedResolutions.add( "1280x720_7680");
    }

    /**
     * this variable save Record State Helper object
     */
    RingerModeMonitor recordingStateHelper;
    /**
     * Set between onSwitchModeBegin and onSwitchModeEnd; while it is true, capture results are
     * ignored before any RAM status is read.
     */
    private boolean modeSwitching = false;
    /**
     * Registered with ModeSwitchService on every attach that finds the service.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String fromMode, @Nullable String fromUid, @NonNull String toMode, @Nullable String toUid) {
            modeSwitching = true;
            Log.debug(TAG, "onSwitchModeBegin: ");
        }

        @Override
        public void onSwitchModeEnd() {
            modeSwitching = false;
            Log.debug(TAG, "onSwitchModeEnd: ");
        }
    };
    /**
     * Added to the preview flow only when the back camera reports slow-motion 2 support; detach
     * uses the same check when it removes the callback.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession captureSession, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(captureSession, request, result);
            if (result == null) {
                Log.error(TAG, "onCaptureCompleted: result is null!");
                return;
            }
            if (modeSwitching) {
                Log.debug(TAG, "onCaptureCompleted: isModeSwitching!");
                return;
            }
            // The RAM status goes to AppUtil before the null and length checks, so a missing or
            // short array is passed on as well.
            int[] data = result.get(VendorKeys.VENDOR_QCOMM_RAM_STATUS);
            AppUtil.setSuperSlowMotionRamStatus(data);
            // At least 10 entries are required before any is used, though only index 5 is read
            // here.
            if (data == null || data.length < 10) {
                Log.error(TAG, "onCaptureCompleted: error!");
                return;
            }
            if (MODE_SLOW_MOTION.equals(env.getModeName()) || MODE_SUPER_SLOW_MOTION.equals(env.getModeName())) {
                // Example in the slow-motion mode: the first result with data[5] == 0 sets the
                // flag and applies the conflicts once, and later zeros do nothing. The next result
                // with 1 clears both conflicts with null. The restriction is applied only in the
                // plain slow-motion mode, but it is cleared in super slow motion too.
                if (data[5] == 0 && !slowMotionLimited
                        && MODE_SLOW_MOTION.equals(env.getModeName())) {
                    slowMotionLimited = true;
                    applySlowMotionConflicts(CalleRioFunction.this);
                    Log.debug(TAG, "onCaptureCompleted: disable!");
                }
                if (data[5] == 1 && slowMotionLimited) {
                    slowMotionLimited = false;
                    env.getUiService().setConflictParam(FeatureId.SLOW_MOTION_RESOLUTION, null,
                            FeatureId.EXTERNAL_CONFLICT, true);
                    env.getUiService().setConflictParam(FeatureId.SLOW_MOTION_SETTING_FPS, null,
                            FeatureId.EXTERNAL_CONFLICT, true);
                    Log.debug(TAG, "onCaptureCompleted: enable!");
                }
            }

            // Example: successive states 0, 1, 1, 0, 1 show the restore-FPS toast on the second
            // and the fifth result. Comparing with the Integer unboxes it.
            Integer state = result.get(VendorKeys.VENDOR_QCOMM_FPS_STATUS);
            if (state != null && (MODE_SLOW_MOTION.equals(env.getModeName())
                    || MODE_SUPER_SLOW_MOTION.equals(env.getModeName()))) {
                if (currentFpsState != state) {
                    currentFpsState = state;
                    if (currentFpsState == 1) {
                        env.getPlatformService().getService(TipsPlatformService.class).showToast(
                                env.getContext().getString(
                                        R.string.slow_motion_restore_record_fps_hint),
                                "default", 3000);
                    }
                }
            }
        }
    };
    /**
     * Does nothing on a camera without flash hardware. Otherwise it creates both executors once,
     * then starts the low-battery executor and refreshes the flash state on every call, even when
     * both already exist.
     */
    private void initOverheatProtection() {
        if (!env.getCharacteristics().get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
            return;
        }
        if (lowBatteryExecutor == null) {
            lowBatteryExecutor
                    = new LowBatteryLowTempExecutor(env.getContext(), env.getPlatformService(), new LowBatteryFlashExecutor(env));
        }

        if (flashController == null) {
            // The executor keeps a reference to this function, so its env is read when flash
            // changes, not when the executor is built.
            flashController = new FlashStateController(new OverTemperatureFlashExecutor(this));
        }

        lowBatteryExecutor.start(env);
        flashController.refreshFlashState();
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        // Orientation events are ignored when the configuration does not support rotation or when
        // the orientation is ORIENTATION_UNKNOWN.
        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }
        int orientation = event.getOrientationChanged();
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        if (lowBatteryExecutor != null) {
            event.getOrientationChanged();
        }
    }

    /**
     * Reads the persisted mode for this camera entry type, using 0 when the context is not an
     * Activity. If SmartAssistantUtil contains that mode and the context is an Activity, the
     * stored assistant action is turned into a status; otherwise the status is 0. When
     * isSmartActionStatus accepts the status, color mode is disabled; when it does not, the color
     * mode conflict is cleared with null.
     */
    private void updateColorModeConflict() {
        boolean isSmartState = SmartAssistantUtil.isSmartActionStatus(SmartAssistantUtil.containsMode(PreferencesUtil.readPersistMode(env.getContext() instanceof Activity ? ActivityUtil.getCameraEntryType((Activity) env.getContext()) : 0, null)) && env.getContext() instanceof Activity
                ? SmartAssistantUtil.actionNameToStatus(PreferencesUtil.readSmartAssistantAction((Activity) env.getContext())) : 0);
        UiServiceInterface uiService = env.getUiService();
        if (isSmartState) {
            uiService.setConflictParam(FeatureId.COLOR_MODE, new ConflictParam().disable(), FeatureId.EXTERNAL_CONFLICT);
        } else {
            uiService.setConflictParam(FeatureId.COLOR_MODE, null, FeatureId.EXTERNAL_CONFLICT);
        }
    }

    /**
     * Runs the color-mode rule again on automatic scene entry and on manual exit; scene position
     * conflicts do not change it.
     */
    private SmartAssistantService.SmartAssistantCallback smartAssistantCallback = new SmartAssistantService.SmartAssistantCallback() {
        @Override
        public void onScenePositionConflict(boolean isConflict) {
            // do nothing.
        }

        @Override
        public void onAutoSwitchEnter(int sceneMode) {
            updateColorModeConflict();
        }

        @Override
        public void onManualSwitchExit(int sceneMode) {
            updateColorModeConflict();
        }
    };

    /**
     * Order matters here: the slow-motion state is reset before the capture callback is
     * registered, so a flag or FPS value left from an earlier attach cannot block the restriction
     * or the toast.
     */
    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        currentFpsState = 0;
        slowMotionLimited = false;
        // When the lookup is not possible, the service found on an earlier attach is kept and the
        // callback is added to it again.
        if (environment != null && environment.getPlatformService() != null) {
            modeSwitchService = environment.getPlatformService().getService(ModeSwitchService.class);
        }
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        if (environment != null && environment.getMode() != null) {
            if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
                environment.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
            }
        }
        if (externalProcessors == null) {
            externalProcessors = new ArrayList(10);
            externalProcessors.add(new VideoFpsConflictProcessor());
            externalProcessors.add(new SuperModeSwitchListener());
        }
        for (Iterator i = externalProcessors.iterator(); i.hasNext(); ) {
            ExternalProcessorInterface externalProcessor = (ExternalProcessorInterface) i.next();
            externalProcessor.attach(environment);
        }

        boolean isStoryEnable = false;
        String modeName = environment.getModeName();
        // Because && binds tighter than ||, the platform check limits only the time-lapse match;
        // the IxdeZo, magic-sky and story modes match on any platform.
        if (CustomConfigurationUtil.isQualcommPlatform()
                && "com.huawei.camera2.mode.timelapse.TimeLapseMode".equalsIgnoreCase(modeName)
                || ModeUtil.isIxdeZoMode(modeName)
                || "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(modeName)
                || "com.huawei.camera2.mode.story.StoryMode".equals(modeName)) {
            isStoryEnable = true;
        }
        if (isStoryEnable) {
            // Video encoding is limited to "off" and disabled. In the IxdeZo mode the disable also
            // carries a reminder message.
            ConflictParam param = new ConflictParam().setLimitedValueSet(new ValueSet().setValues(
                    Arrays.asList("off")));
            if (ModeUtil.isIxdeZoMode(environment.getModeName())) {
                param.disable(R.string.first_remind_message_story_limite_off);
            } else {
                param.disable();
            }
            environment.getUiService().setConflictParam(FeatureId.VIDEO_ENCODE, param,
                    FeatureId.EXTERNAL_CONFLICT_VIDEO_ENCODE);
        }

        // Also called from initEnv, so the executors normally already exist here and are started
        // and refreshed once more.
        initOverheatProtection();
        if (bus == null) {
            bus = env.getBus();
            bus.register(this);
        }
        // The field is looked up only while it is null and detach does not reset it, so the
        // full-screen callback is added at most once for the life of this object.
        if (fullScreenPageService == null) {
            fullScreenPageService = env.getPlatformService().getService(FullScreenPageService.class);
            if (fullScreenPageService != null) {
                if (fullScreenFlashCallback == null) {
                    fullScreenFlashCallback = new FullScreenFlashCallback(env.getUiService());
                }
                fullScreenPageService.addFullScreenPageCallBack(fullScreenFlashCallback);
            }
        }
        // Created once. The context must be an Activity here, because it is cast with no check.
        // Listening stops when the activity is destroyed, not on detach.
        if (recordingStateHelper == null) {
            recordingStateHelper = new RingerModeMonitor();
            recordingStateHelper.attachActivity((Activity) env.getContext());
            env.getUiService().addOnActivityDestroyListener(() -> RingerModeMonitor.stopListening(recordingStateHelper));
        }
        // A new callback is made on every attach and added only when the capture flow is a
        // Recorder. It relies on recordingStateHelper, which is set just above.
        RecorderCaptureCallback captureCallback = new RecorderCaptureCallback(this);
        Mode mode = env.getMode();
        if (mode != null && mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureCallback);
        }
        // Location is disabled outside the normal run mode and in the secure camera.
        ConflictParam param = null;
        // The run-mode check takes precedence over the secure-camera check. When neither applies,
        // no location conflict is set or cleared.
        if (!"normal".equals(
                CustomConfigurationUtil.getRunmode())) {
            param = new ConflictParam().disable();
        } else if (environment.getContext() instanceof Activity
                && ((ActivityUtil.isSecureCamera((Activity) environment.getContext())))) {
            param = new ConflictParam().disableModifiable(R.string.message_tips_no_gps);
        }
        if (param != null) {
            environment.getUiService().setConflictParam(FeatureId.LOCATION, param,
                    FeatureId.EXTERNAL_CONFLICT);
        }

        SmartAssistantService smartAssistantService = environment.getPlatformService().getService(SmartAssistantService.class);
        if (smartAssistantService != null) {
            // The color-mode conflict is computed once now and then kept current by the callback.
            updateColorModeConflict();
            smartAssistantService.addSmartAssistantCallback(smartAssistantCallback);
        }

        OverTemperatureService overTemperatureService
                = environment.getPlatformService().getService(OverTemperatureService.class);
        // A non-zero temperature value sets light spot to restore its default; zero clears that
        // conflict. Both use a source kept during mode switches.
        if (overTemperatureService != null
                && overTemperatureService.currentTemperatureValue() != 0) {
            environment.getUiService().setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, new ConflictParam().restoreDefault(),
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        } else {
            environment.getUiService().setConflictParam(FeatureId.FAIR_LIGHT_LIGHTSPOT, null,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        }

    }

    /**
     * Undoes the bus registration, the low-battery executor and the preview capture callback. The
     * preview callback is removed under the same slow-motion support check that attach used to add
     * it.
     */
    @Override
    public void detach(boolean onModeDetach) {
        super.detach(onModeDetach);
        Log.debug(TAG, "detach: ");
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        if (lowBatteryExecutor != null) {
            lowBatteryExecutor.stop();
            lowBatteryExecutor = null;
        }
        if (flashController != null) {
            Log.pass();
            flashController = null;
        }

        if (env != null && env.getMode() != null) {
            if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
                env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
            }
        }
    }

    @Override
    public FeatureId getFeatureId() {
        return FeatureId.EXTERNAL_CONFLICT;
    }

    /**
     * Runs flash protection as soon as the environment is set, before attach.
     */
    @Override
    public void initEnv(@NonNull FunctionEnvironmentInterface environment) {
        super.initEnv(environment);
        initOverheatProtection();
    }

    /**
     * Disables the "1280x720" resolution and the "960" frame rate, with "120" passed as special
     * info. Passing null for the same two features in the capture callback undoes both.
     */
    private static void applySlowMotionConflicts(CalleRioFunction function) {
        function.env.getUiService().setConflictParam(FeatureId.SLOW_MOTION_RESOLUTION,
                new ConflictParam().setDisabledValueSet(new ValueSet().setValues(Arrays.asList("1280x720"))),
                FeatureId.EXTERNAL_CONFLICT, true);
        function.env.getUiService().setConflictParam(FeatureId.SLOW_MOTION_SETTING_FPS,
                new ConflictParam().setDisabledValueSet(new ValueSet().setValues(Arrays.asList("960")))
                        .specialInfo("120"),
                FeatureId.EXTERNAL_CONFLICT, true);
    }

    /**
     * While a page that needs it is shown, it disables main and front soft flash under a source
     * kept during mode switches. onHide clears both whether or not onShow disabled them.
     */
    private static final class FullScreenFlashCallback extends FullScreenPageService.FullScreenPageCallBack {
        private final UiServiceInterface uiService;

        FullScreenFlashCallback(UiServiceInterface uiService) {
            this.uiService = uiService;
        }

        @Override
        public void onShow(FullScreenView fullScreenView) {
            if (fullScreenView != null && fullScreenView.isNeedDisableFlash()) {
                uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
                uiService.setConflictParam(FeatureId.FLASH_FRONT_SOFT, new ConflictParam().disable(),
                        FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
            }
        }

        @Override
        public void onHide() {
            uiService.setConflictParam(FeatureId.FLASH, null,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH, false);
            uiService.setConflictParam(FeatureId.FLASH_FRONT_SOFT, null,
                    FeatureId.EXTERNAL_CONFLICT_KEEP_DURING_MODE_SWITCH);
        }
    }
}
