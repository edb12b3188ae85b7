/*
 * Collects camera usage statistics and sends them through ReporterWrap. init registers listeners
 * with platform services and the event bus and reports how the camera was entered; destroy removes
 * those listeners. attach hooks the current mode's capture flow. After each completed capture, the
 * capture-process callback fills one CaptureParameter from its own extras, request metadata
 * decoded by addCaptureParameters, menu values kept by the menu listener and feature values from
 * the UI service, then reports it. Static fields such as currentMode, reportModeName, cameraId and
 * the super slow timing are shared with ModeTracker, which updates them on mode changes.
 */
package app.reporter;

import app.callback.CarIntelligentUtil;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.ArrayMap;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.DeepLinkCaptureController;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.pro.ProOptionConfigurationFactory;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ConfigurationMap;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;

import app.shortcut.AltProductUtil;
import app.shortcut.ViewAnimUtil;

import zoom.ZoomCapabilityManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 * Report entry extension
 */
public final class ReporterExtension extends FunctionBase {
    /**
     * Log tag, also used by LifeCycleReporter for its log sections.
     */
    static final String TAG = "ReporterExtension";

    /**
     * Single static tracker. LifeCycleReporter.onDestroy resets its start counter.
     */
    public static final ModeTracker tracker = new ModeTracker();

    /**
     * Class name of the current mode, set by ModeTracker.enterMode and compared against full mode
     * class names. Empty until the first enterMode call.
     */
    private static String currentMode = "";
    /**
     * Report name mapped from currentMode by ConfigurationMap; used in focus and zoom reports.
     */
    private static String reportModeName = "";

    /**
     * Time of entering super slow motion and whether its first capture is still unreported. The
     * first capture start in that mode reports the elapsed time once and clears the pending flag.
     */
    private static long superSlowStartTime = 0L;
    private static boolean superSlowPending = false;
    /**
     * Camera id from the latest characteristics event; -1 until one arrives. It is static so
     * ModeTracker can read it.
     */
    private static int cameraId = -1;
    /**
     * The AI movie mode value read from a capture request is used as an index into this list. For
     * example, a value of 2 reports "AI Color".
     */
    private static final List<String> filterNames = Arrays.asList("None", "Background blur", "AI Color", "Vintage", "Suspense", "Fresh");
    /**
     * Registered with the lifecycle service in init and removed in destroy.
     */
    private final ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new LifeCycleReporter(this);
    /**
     * Reports that video recording stopped, with the current resolution, codec and camera, but
     * only for flows that are a Recorder and only when the capture data has a profile. The promise
     * is completed in every case.
     */
    private final Mode.CaptureFlow.PostCaptureHandler postCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public int getRank() {
            return 100;
        }

        @Override
        public void handle(@NonNull CaptureData currentData, @NonNull Promise promise) {
            CamcorderProfile profile = currentData.getProfile();
            if (recorderMode && profile != null) {
                // HEVC is reported as H265; any other codec is reported as H264.
                String videoType = profile.videoCodec == MediaRecorder.VideoEncoder.HEVC ? "H265" : "H264";
                ReporterWrap.atVideoRecordStoped(resolutionService.getCurrentResolution(), videoType, cameraId);
            }
            promise.done();
        }
    };
    /**
     * Menu values collected by menuListener under their report keys, in insertion order, and added
     * to every capture report. Cleared on detach so values from one mode do not carry into the
     * next.
     */
    private LinkedHashMap extraParameters = new LinkedHashMap(30);
    /**
     * Maps menu keys to report keys. All three pro autofocus keys map to "focusMode".
     */
    private ArrayMap<String, String> menuKeyMap = new ArrayMap();
    /**
     * Number of user-triggered focus starts since the last capture report; addCaptureParameters
     * reports it and then resets it to zero.
     */
    private int touchFocusCount = 0;
    private ResolutionService resolutionService;
    private final RecordingCallback recordStateCallback = new RecordingCallback();
    /**
     * Recomputed in attach for each mode and read by postCaptureHandler.
     */
    private boolean recorderMode = false;
    private final SuperMacroService.SuperMacroCallback superMacroCallback = new SuperMacroService.SuperMacroCallback() {
        @Override
        public void onEnter() {
            superMacroEnabled = true;
        }

        @Override
        public void onExit() {
            superMacroEnabled = false;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {

        }
    };
    /**
     * Follows the super macro enter and exit callbacks; reported as superMacroState for photo and
     * video modes.
     */
    private boolean superMacroEnabled = false;
    /**
     * Static and stateless. On exit it reports the black-screen exit and then calls
     * initCurrentTimes.
     */
    private static final BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback() {

        @Override
        public void onEnter() {

        }

        @Override
        public void onExit() {
            ReporterWrap.atExitBlackScreen();
            ReporterWrap.initCurrentTimes();
        }
    };
    private RecordSwitchFaceController recordSwitchFaceController;
    /**
     * Latest anti-color background state; reported as cirLcd for front captures in beauty and
     * photo modes.
     */
    private boolean antiColorBackground = false;
    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Zoom value in report form, as converted by ZoomUtils; starts at 1.0 until the first zoom
     * event.
     */
    private float zoomRatio = 1.0F;
    private Size previewSize;
    /**
     * Features whose UI values are read at every capture and added under these report keys.
     * Several features share one key, such as the three flash features under "flash".
     */
    private ArrayMap<FeatureId, String> featureKeys = new ArrayMap<>();
    /**
     * Added only when the mode's capture flow is a VideoFlow.
     */
    private ArrayMap<FeatureId, String> videoFeatureKeys = new ArrayMap<>();
    /**
     * Forwards every user action and its data directly to ReporterWrap.
     */
    private static final UserActionService.ActionCallback userActionCallback = (action, data) -> ReporterWrap.reportUserAction(action, data);
    /**
     * For scopes 1 and 2, a change to a key in menuKeyMap stores the value in extraParameters
     * under the mapped report key. Only scope 1 goes on to trigger the immediate aperture, beauty
     * and restore reports. For example, a scope 2 change of "pro_video_extension_af" only updates
     * "focusMode".
     */
    private final MenuConfigurationService.MenuConfigurationListener menuListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int scope, @NonNull String key, @NonNull String value) {
            switch (scope) {
                case 1:
                case 2:
                    if (menuKeyMap.containsKey(key)) {
                        extraParameters.put(menuKeyMap.get(key), value);
                    }
                    break;
                default:
                    break;
            }

            if (scope != 1) {
                return;
            }

            if ("adjust_aperture".equals(key)) {
                ReporterWrap.atAdjustAperture();
            }
            if ("beauty_extension_photo".equals(key) || "beauty_extension_video".equals(key)
                    || "beauty_extension_twins_or_vlog_video".equals(key)) {
                // The value is parsed as a float and rounded, so "4.6" reports a level of 5.
                ReporterWrap.atAdjustBeautyLevel(Math.round(SecurityUtil.floatValueOf(value)));
            }
            if ("restore_menu_configuration".equals(key)) {
                ReporterWrap.atRestoreDefault();
            }
        }

        @Override
        public void onStoredConfigurationChanged(int scope, @NonNull String key, @NonNull String value) {

        }
    };
    /**
     * Builds and sends the per-capture report. The capturing flag pairs each started capture with
     * at most one reported completion. captureExtras is refilled on prepare and cleared on cancel.
     */
    private final Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        LinkedHashMap captureExtras = new LinkedHashMap(30);
        private boolean capturing;

        @Override
        public void onCaptureProcessPrepare() {
            super.onCaptureProcessPrepare();
            captureExtras.clear();
            // Records the metering-separate state at prepare time, so a toggle later in the
            // capture does not change this report.
            captureExtras.put("meteringSeparate", meteringSeparate ? "on" : "off");
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            capturing = true;
            // Only the first capture started after entering super slow motion reports the delay;
            // clearing the pending flag stops later captures from reporting it again.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentMode) && superSlowPending) {
                ReporterWrap.reportEnterSuperSlowToCaptureTime(System.currentTimeMillis() - superSlowStartTime);
                superSlowPending = false;
            }
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            // A completion is reported only after a start. Clearing the flag first means a
            // repeated completion for the same capture is ignored.
            if (capturing && parameter != null) {
                capturing = false;
                // Focus distance is added only for single and multi captures, rounded to a whole
                // number, so 2.4 becomes "2".
                if (result != null && (parameter.getModeType() == ModeType.SINGLE_CAPTURE
                        || parameter.getModeType() == ModeType.MULTI_CAPTURE)) {
                    Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                    if (focusDistance != null) {
                        parameter.addParameter("focusDistance", String.valueOf(Math.round(focusDistance)));
                    }
                }
                // Prepare-time extras are added before the request metadata and menu values.
                for (Object o : captureExtras.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    parameter.addParameter((String) entry.getKey(), (String) entry.getValue());
                }
                addCaptureParameters(parameter, result);
                if (previewSize != null) {
                    parameter.addParameter("videoresolution", previewSize.toString());
                }
                // In the back-for-front capture state the front camera id is reported instead of
                // the tracked cameraId.
                parameter.addParameter("cameraId", String.valueOf(AppUtil.isBackForFrontCaptureState()
                        ? ConstantValue.CAMERA_FRONT_ID
                        : cameraId));

                ReporterWrap.atCapture(currentMode, parameter);
                if (ActivityUtil.getUiService(context).getUiType() == UiType.ALT_FOLD) {
                    ReporterWrap.reporterAltFoldShot(parameter);
                }
                // Ends a deep-link capture report if one was started.
                finishBotMireNo(ReporterExtension.this);
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            super.onCaptureProcessFailed(captureFailure);
            // Clearing the deep-link started flag means finishBotMireNo will not report an end for
            // this attempt.
            DeepLinkCaptureController.getInstance().resetCaptureStarted();
        }

        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            captureExtras.clear();
            capturing = false;
            DeepLinkCaptureController.getInstance().resetCaptureStarted();
        }
    };
    /**
     * Written by the focus callback and read when a capture is prepared.
     */
    private boolean meteringSeparate;
    private final FocusService.FocusStateCallback focusCallback = new FocusService.FocusStateCallback() {
        // Start time of the pending user-triggered focus; zero when none is pending.
        private long lastFocusStartTime;

        @Override
        public void onFocusModeChanged(FocusService.FocusMode focusMode) {

        }

        @Override
        public void onEnterMeteringSeparate(boolean enable) {
            meteringSeparate = enable;
            ReporterWrap.reportFocusMeterSeparateWhenCapture();
        }

        // Only user-triggered focus starts are timed and counted.
        @Override
        public void onStart(Point focus, boolean triggeredByUser) {
            if (triggeredByUser) {
                lastFocusStartTime = System.currentTimeMillis();
                touchFocusCount++;
                if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentMode)) {
                    ReporterWrap.reportSuperSlowMotionModeFocusFromUser();
                }
            }
        }

        @Override
        public boolean onFocused(boolean focusState, boolean reportEvent) {
            // For example, a start at T and a result at T+850 report 850 ms as a manual focus.
            // With no pending start, the start time is 0, so the duration equals the current epoch
            // time, which is far above 300000, and nothing is reported. The return value is false
            // in every case.
            long focusDuration = System.currentTimeMillis() - lastFocusStartTime;
            if (focusDuration > 0 && focusDuration < 300000) {
                ReporterWrap.atFocused(reportModeName, focusState ? "success" : "failed", "manual", focusDuration, cameraId);
            }
            lastFocusStartTime = 0;
            return false;
        }

        @Override
        public void onManualFocusDistanceChanged(float distance) {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onUnLocked() {

        }
    };

    /**
     * Fills the lookup tables that map menu keys and feature ids to the keys used in capture
     * reports.
     */
    public ReporterExtension(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
        menuKeyMap.put("pro_photo_extension_af", "focusMode");
        menuKeyMap.put("pro_video_extension_af", "focusMode");
        menuKeyMap.put("pro_whiteblack_photo_extension_af", "focusMode");
        featureKeys.put(FeatureId.HORIZONTAL_LEVEL, "melbeLor");
        featureKeys.put(FeatureId.FLASH_ASSIST_FOCUS, "focusAssistFlash");
        featureKeys.put(FeatureId.ASSISTANT_LINE, "referenceLine");
        featureKeys.put(FeatureId.MOVE_CAPTURE_BUTTON, "slideCapture");
        featureKeys.put(FeatureId.FLASH, "flash");
        featureKeys.put(FeatureId.FLASH_FRONT_SOFT, "flash");
        featureKeys.put(FeatureId.LP_FLASH, "flash");
        featureKeys.put(FeatureId.PHOTO_RESOLUTION, "size");
        featureKeys.put(FeatureId.SLOW_MOTION_RESOLUTION, "size");
        featureKeys.put(FeatureId.RAW, "raw");
        featureKeys.put(FeatureId.FRONT_LCD, "lcd");
        featureKeys.put(FeatureId.COLOR_MODE, "colorMode");
        featureKeys.put(FeatureId.LOCATION, "location");
        featureKeys.put(FeatureId.OIS, "ois");
        featureKeys.put(FeatureId.AUTO_WATERMARK, "autoWM");
        featureKeys.put(FeatureId.SENSOR_HDR, "sensorHDR");
        featureKeys.put(FeatureId.AI_VIDEO_SPEED, "AIspeed");
        featureKeys.put(FeatureId.APERTURE_LEVEL, "apertureValue");
        featureKeys.put(FeatureId.PORTRAIT_MODE, "beautyBlur");
        featureKeys.put(FeatureId.MOTION_DETECT, "motion-detect");
        featureKeys.put(FeatureId.AI_MOVIE, "AIMovie_Mode");
        featureKeys.put(FeatureId.BEAUTY_LEVEL, "beauty_level");
        featureKeys.put(FeatureId.BACK_SKIN_SMOOTH, "beauty_level");
        videoFeatureKeys.put(FeatureId.VIDEO_RESOLUTION, "size");
        videoFeatureKeys.put(FeatureId.VIDEO_ENCODE, "videoCodec");
        videoFeatureKeys.put(FeatureId.VIDEO_FPS, "video_fps");

    }

    /**
     * True only when the context is an Activity, the product is a car product and the intent comes
     * from the car intelligent caller.
     */
    static boolean isCarIntelligentIntent(ReporterExtension reporterExtension) {
        if (reporterExtension.context instanceof Activity) {
            Activity activity = (Activity) reporterExtension.context;
            SafeIntent safeIntent = new SafeIntent(activity.getIntent());
            if (ProductTypeUtil.isCarProduct() && CarIntelligentUtil.isCalledFromCarIntelligent(safeIntent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty when the context is not an Activity or the activity has no calling package. The
     * Optional is raw, so callers cast its value to String.
     */
    static Optional getCallingPackage2(ReporterExtension reporterExtension) {
        if (reporterExtension.context instanceof Activity) {
            Activity activity = (Activity) reporterExtension.context;
            return Optional.ofNullable(activity.getCallingPackage());
        }
        return Optional.empty();
    }

    /**
     * Same checks as isCarIntelligentIntent, but for the steering wheel caller.
     */
    static boolean isCarSteeringWheelIntent(ReporterExtension reporterExtension) {
        if (reporterExtension.context instanceof Activity) {
            Activity activity = (Activity) reporterExtension.context;
            SafeIntent safeIntent = new SafeIntent(activity.getIntent());
            if (ProductTypeUtil.isCarProduct() && CarIntelligentUtil.isCalledFromCarSteeringWheel(safeIntent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the end with the current mode only while a deep-link capture is marked started, then
     * clears that mark, so only the first completed capture after the start reports it.
     */
    static void finishBotMireNo(ReporterExtension reporterExtension) {
        if (DeepLinkCaptureController.getInstance().isCaptureStarted()) {
            ReporterWrap.reportBotMireNoEnd(currentMode);
            DeepLinkCaptureController.getInstance().resetCaptureStarted();
        }
    }

    /**
     * Registers each listener only when its service is present, then reports the cold-start entry
     * source. The car checks here do not test for a car product, unlike those in
     * LifeCycleReporter.
     */
    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        bus.register(this);
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(menuListener, "all_menu_configuration");
        }
        FocusService focusService = platformService.getService(FocusService.class);
        if (focusService != null) {
            focusService.addStateCallback(focusCallback);
        }
        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(userActionCallback);
        }
        BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenCallback);
        }
        ActivityLifeCycleService lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        SuperMacroService superMacroService = platformService.getService(SuperMacroService.class);
        if (superMacroService != null) {
            superMacroService.addSuperMacroCallback(superMacroCallback);
        }
        this.resolutionService = platformService.getService(ResolutionService.class);

        this.recordSwitchFaceController = platformService.getService(RecordSwitchFaceController.class);
        // The entry type is read only once the context is known to be an Activity.
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            int type = ActivityUtil.getCameraEntryType(activity);
            SafeIntent safeIntent = new SafeIntent(activity.getIntent());
            // Ordinary entry reporting is skipped for a rapid start. That is the case when the
            // rapid report flag is set, or when rapid-start-only is on and the intent carries
            // isStartingFromRapid.
            if (!Util.isStartingFromRapidForReport() && !(Util.isStartingFromRapidStartOnly() && safeIntent.getBooleanExtra("isStartingFromRapid", false))) {
                String entry;
                String pkgName = null;
                if (CarIntelligentUtil.isCalledFromCarIntelligent(safeIntent)) {
                    entry = "carintelligentcapture";
                    pkgName = activity.getCallingPackage();
                } else if (CarIntelligentUtil.isCalledFromCarSteeringWheel(safeIntent)) {
                    entry = "carsteeringwheelcapture";
                    pkgName = activity.getCallingPackage();
                } else if ((type & 7) != 0 && this.context instanceof Activity) {
                    entry = "thirdparty";
                    pkgName = activity.getCallingPackage();
                } else if (type == 16 && !DeepLinkCaptureController.isFaCardIntent(safeIntent)) {
                    entry = ViewAnimUtil.isBaliDisplayMode() ? "ex_facard" : "launcher";
                } else if (type == 32) {
                    entry = "lockscreen";
                } else {
                    // Returning ends init here; all listeners have already been registered by this
                    // point.
                    Log.debug(TAG, "Ignore this case.");
                    return;
                }
                ReporterWrap.atCameraEntryFrom(entry, pkgName);
            } else if (this.context instanceof Activity) {
                // Reports the rapid entry and clears the rapid report flag, so LifeCycleReporter
                // does not label the next warm boot as rapid.
                ReporterWrap.atCameraEntryFrom("rapidcapture", activity.getCallingPackage());
                Util.setStartingFromRapidForReport(false);
            }
        }
    }

    /**
     * A null mode returns right after the base attach. Otherwise the capture callbacks are added
     * to the mode's flow, and a VideoFlow also gets the record state callback.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        if (mode == null) {
            return;
        }
        Mode.CaptureFlow flow = mode.getCaptureFlow();
        recorderMode = flow instanceof Recorder;
        flow.addCaptureProcessCallback(captureProcessCallback);
        flow.addPostCaptureHandler(postCaptureHandler);
        if (flow instanceof VideoFlow) {
            ((VideoFlow) flow).addRecordStateCallback(recordStateCallback);
        }
    }

    /**
     * Removes the capture callbacks from the attached flow, when one exists, and clears the menu
     * values collected for this mode.
     */
    @Override
    public void detach() {
        if (mode != null) {
            Mode.CaptureFlow modeFlow = mode.getCaptureFlow();
            if (modeFlow != null) {
                modeFlow.removeCaptureProcessCallback(captureProcessCallback);
                modeFlow.removePostCaptureHandler(postCaptureHandler);
            }
        }
        extraParameters.clear();
        super.detach();
    }

    /**
     * Removes the listeners added in init. Each service is fetched again and used only when
     * present.
     */
    @Override
    public void destroy() {
        bus.unregister(this);
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuListener, "all_menu_configuration");
        }
        FocusService focusService = platformService.getService(FocusService.class);
        if (focusService != null) {
            focusService.removeStateCallback(focusCallback);
        }
        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.removeActionCallback(userActionCallback);
        }
        BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenCallback);
        }
        SuperMacroService superMacroService = platformService.getService(SuperMacroService.class);
        // As in init, these two services are used only when present.
        if (superMacroService != null) {
            superMacroService.removeSuperMacroCallback(superMacroCallback);
        }
        ActivityLifeCycleService lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
        super.destroy();
    }

    /**
     * Sticky, so the latest characteristics event is also delivered when init registers with the
     * bus.
     */
    @Subscribe(sticky = true)
    public void onCameraCharacteristics(@NonNull CameraEvent.CameraCharacteristicsChanged event) {
        int currentCameraId = ReporterUtil.getCameraId(event.getCharacteristics());
        cameraCharacteristics = event.getCharacteristics();
        if (currentCameraId != cameraId) {
            cameraId = currentCameraId;
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        previewSize = event.getSize();
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        // The zoom value is stored on every event, but a report is sent only when the event has a
        // trigger type and is marked for reporting. Fold products with a second display report the
        // front camera id.
        zoomRatio = ZoomUtils.getReportZoomValue(platformService, event.getRatio());
        if (event.getTriggerType() != null && event.isReportEvent()) {
            ReporterWrap.atZoom(ConfigurationMap.getReportModeName(ReporterExtension.reportModeName), event.getTriggerType(), String.valueOf(zoomRatio),
                    ProductTypeUtil.isFoldProductWithSecondDisp() ? ConstantValue.CAMERA_FRONT_ID : CameraUtil.getCameraId(cameraCharacteristics),
                    event.getZoomMoveDurationTime());
        }
    }

    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent event) {
        // End events are ignored, so the last reported state is kept.
        if (event.isEnd()) {
            return;
        }
        antiColorBackground = event.isAntiBackground();
    }

    /**
     * Adds request metadata, menu extras, feature values and counters to one capture report. A
     * camera type of 1 counts as front. Absent metadata is skipped or reported as "null",
     * depending on the key.
     */
    private void addCaptureParameters(CaptureParameter captureParameter, TotalCaptureResult captureResult) {
        Byte lightPaintMode;
        boolean isFront = (captureParameter.getCameraType() == 1);
        String flash = null;
        CaptureRequestBuilder captureRequest = captureParameter.getRequestBuilder();
        if (captureRequest != null) {
            Byte colorValue = captureRequest.get(CaptureMetadataKeys.colorMode);
            if (colorValue != null) {
                captureParameter.addParameter("colorMode", String.valueOf(colorValue));
            }
            Byte aiMovieMode = captureRequest.get(CaptureMetadataKeys.aiMovieMode);
            // For example, an AI movie mode value of 0 reports "None" in quotes, while an absent
            // value adds no AI movie parameter.
            String moviePreviewMode = aiMovieMode == null
                    ? "null"
                    : filterNames.get(aiMovieMode);
            if (!"null".equals(moviePreviewMode)) {
                captureParameter.addParameter("AIMovie_Mode", String.format(Locale.ENGLISH, "\"%s\"", moviePreviewMode));
            }
            // String.valueOf on a null object gives "null", so an absent beauty level is reported
            // as "null".
            captureParameter.addParameter("beauty", String.valueOf((Object) captureRequest.get(CaptureMetadataKeys.faceBeautyLevel)));
            Float exposureCompensation = captureRequest.get(CaptureMetadataKeys.exposureCompValue);
            if (exposureCompensation != null) {
                // Locale.ENGLISH keeps the decimal point as "." on every device locale; for
                // example, 0.66 becomes "0.7".
                captureParameter.addParameter("ev", String.format(Locale.ENGLISH, "%.1f", exposureCompensation));
            }
            // Brightness, contrast and saturation are reported relative to their middle level
            Byte brightness = captureRequest.get(CaptureMetadataKeys.brightnessValue);
            if (brightness != null) {
                // For example, a stored brightness of 3 reports "1", and 0 reports "-2".
                captureParameter.addParameter("brightness", String.valueOf(brightness - 2));
            }
            Byte contrast = captureRequest.get(CaptureMetadataKeys.contrastValue);
            if (contrast != null) {
                captureParameter.addParameter("contrast", String.valueOf(contrast - 2));
            }
            Byte saturation = captureRequest.get(CaptureMetadataKeys.saturationValue);
            if (saturation != null) {
                captureParameter.addParameter("saturation", String.valueOf(saturation - 2));
            }
            String wbMode = "auto";
            Integer sensorWbValue = captureRequest.get(CaptureMetadataKeys.sensorWbValue);
            // A nonzero sensor white balance value is reported as its raw number. Otherwise the
            // auto white balance mode is mapped to a name, and an unknown or absent mode gives
            // "null".
            if (sensorWbValue == null || sensorWbValue == 0) {
                Integer awbMode = captureRequest.get(CaptureRequest.CONTROL_AWB_MODE);
                if (awbMode != null) {
                    switch (awbMode) {
                        case CaptureRequest.CONTROL_AWB_MODE_AUTO:
                            wbMode = "auto";
                            break;
                        case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
                            wbMode = "incandescent";
                            break;
                        case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
                            wbMode = "fluorescent";
                            break;
                        case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
                            wbMode = "daylight";
                            break;
                        case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                            wbMode = "cloudy-daylight";
                            break;
                        default:
                            wbMode = "null";
                            break;
                    }
                } else {
                    wbMode = "null";
                }
            } else {
                wbMode = String.valueOf((Object) captureRequest.get(CaptureMetadataKeys.sensorWbValue));
            }
            captureParameter.addParameter("whiteBalance", wbMode);
            Integer exposureTimeValue = captureRequest.get(CaptureMetadataKeys.sensorExposureTime);
            // Exposure time is reported only when it is positive.
            if (exposureTimeValue != null && exposureTimeValue > 0) {
                captureParameter.addParameter("exposureTime", String.valueOf((Object) captureRequest.get(CaptureMetadataKeys.sensorExposureTime)));
            }
            // Aperture is reported only when some camera supports pro. The camera is chosen from
            // the requested zoom ratio: a pro-supported camera uses the manual F number from the
            // request, and any other uses the aperture from the result. Either value is formatted
            // to one decimal.
            if (ProOptionConfigurationFactory.anyCameraSupportsPro) {
                Float zoomValue = captureRequest.get(CaptureMetadataKeys.zoomRatio);
                if (zoomValue != null && captureResult != null && !ProOptionConfigurationFactory.isInvalidFloat(zoomValue)) {
                    String id = GlobalCameraManager.getInstance().getCameraIdByType(ZoomCapabilityManager.getZoomModeByRatio(zoomValue));
                    if (id == null) {
                        Log.error(ReporterExtension.TAG, "get cameraId from target zoom ratio is null");
                    } else {
                        Object fnum;
                        if (ProOptionConfigurationFactory.isProSupportedCamera(id)) {
                            fnum = captureRequest.get(CaptureMetadataKeys.vaManualFNum);
                        } else {
                            fnum = captureResult.get(CaptureResultKeys.aperture);
                        }
                        if (null != fnum) {
                            captureParameter.addParameter("aperture", String.format(Locale.ENGLISH, "%.1f", fnum));
                        }
                    }
                }
            }
            // Pro mode reports the sensor ISO. Front cameras outside pro mode report the ISO key.
            // Back cameras outside pro mode add no ISO.
            if (ModeUtil.isProMode(currentMode)) {
                captureParameter.addParameter("iso", String.valueOf((Object) captureRequest.get(CaptureMetadataKeys.sensorIso)));
            } else if (!isFront) {
                Log.debug(ReporterExtension.TAG, "Ignore this case.");
            } else {
                captureParameter.addParameter("iso", String.valueOf((Object) captureRequest.get(CaptureMetadataKeys.iso)));
            }
            String focusMode = "auto";
            // In pro mode, a focus mode chosen in the menu stays in extraParameters and is
            // reported by the extras loop below. Otherwise, any menu value is dropped and the
            // focus mode is derived from the request's autofocus mode.
            if (!ModeUtil.isProMode(currentMode) || !extraParameters.containsKey("focusMode")) {
                extraParameters.remove("focusMode");
                Integer controlAfMode = captureRequest.get(CaptureRequest.CONTROL_AF_MODE);
                if (controlAfMode != null) {
                    switch (controlAfMode) {
                        case CaptureRequest.CONTROL_AF_MODE_AUTO:
                            focusMode = "auto";
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                            focusMode = "continuous-picture";
                            break;
                        // Continuous video autofocus is reported with the same name as continuous
                        // picture.
                        case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                            focusMode = "continuous-picture";
                            break;
                        case CaptureRequest.CONTROL_AF_MODE_OFF:
                            focusMode = "manual";
                            break;
                        case 5:
                            focusMode = "manual";
                            break;
                        default:
                            focusMode = "null";
                    }
                } else {
                    focusMode = "null";
                }
                captureParameter.addParameter("focusMode", focusMode);
            }
            String meteringMode;
            Byte meteringModeValue = captureRequest.get(CaptureMetadataKeys.meteringMode);
            if (meteringModeValue != null) {
                // Only the values 0, 2 and 3 have names; any other value, or an absent one,
                // reports "null".
                switch (meteringModeValue) {
                    case 0:
                        meteringMode = "matrix";
                        break;
                    case 2:
                        meteringMode = "center-weighted";
                        break;
                    case 3:
                        meteringMode = "spot";
                        break;
                    default:
                        meteringMode = "null";
                        break;
                }
            } else {
                meteringMode = "null";
            }
            captureParameter.addParameter("meteringMode", meteringMode);
            Byte mirror = captureRequest.get(CaptureMetadataKeys.captureMirrorMode);
            // Mirror is reported only for front captures: 0 is "off" and any other value is "on".
            if (mirror != null && isFront) {
                captureParameter.addParameter("mirror", mirror == 0 ? "off" : "on");
            }
            String lightPaintMode2 = "null";
            lightPaintMode = captureRequest.get(CaptureMetadataKeys.lightPaintingMode);
            if (lightPaintMode != null) {
                // Sub modes 2 to 5 have names; any other value, or an absent mode, reports "null".
                switch (lightPaintMode) {
                    case 2:
                        lightPaintMode2 = "car";
                        break;
                    case 3:
                        lightPaintMode2 = "light";
                        break;
                    case 4:
                        lightPaintMode2 = "water";
                        break;
                    case 5:
                        lightPaintMode2 = "star";
                        break;
                    default:
                        lightPaintMode2 = "null";
                        break;
                }
            }
            captureParameter.addParameter("lightPaintSubMode", lightPaintMode2);
            // Flash is left out of the report for light painting sub modes other than "light"
            if (lightPaintMode != null && lightPaintMode != 3) {
                // The removed flash value is kept in a local and put back after the extras loop,
                // so it is left out of this report only.
                flash = (String) extraParameters.remove("flash");
            }
        }
        for (Object o : extraParameters.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            captureParameter.addParameter(key, value);
        }
        // Feature values are read from the UI service at each capture, so they reflect the
        // settings at the time the capture completes.
        for (Map.Entry<FeatureId, String> entry : featureKeys.entrySet()) {
            captureParameter.addParameter(entry.getValue(), uiService.getFeatureValue(entry.getKey(), null));
        }
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            for (Map.Entry<FeatureId, String> entry : videoFeatureKeys.entrySet()) {
                captureParameter.addParameter(entry.getValue(), uiService.getFeatureValue(entry.getKey(), null));
            }
        }
        // Restoring the value keeps it available for later captures.
        if (null != flash) {
            extraParameters.put("flash", flash);
        }
        captureParameter.addParameter("touchFocusTimes", String.valueOf(touchFocusCount));
        captureParameter.addParameter("zoomRatio", String.valueOf(zoomRatio));
        captureParameter.addParameter("splitScreen", AltProductUtil.isSplitScreenFlag() ? "split" : "nosplit");
        // Resetting after reporting makes each report count focus taps since the previous capture.
        // For example, three taps report "3", and a next capture with no taps reports "0".
        touchFocusCount = 0;
        // Local hour of the day, from 0 to 23.
        captureParameter.addParameter("time", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        if (isFront) {
            if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode)
                    || "com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode)) {
                captureParameter.addParameter("cirLcd", String.valueOf(antiColorBackground));
            }
        }

        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode)
                || "com.huawei.camera2.mode.video.VideoMode".equals(currentMode)) {
            captureParameter.addParameter("superMacroState", superMacroEnabled ? "on" : "off");
        }

        // Front beauty and photo captures report the front AI switch; the block below reports the
        // back switch for back photo captures.
        if (isFront && CustomConfigurationUtil.isFrontNorraToEnabled()) {
            if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode)
                    || "com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode)) {
                captureParameter.addParameter("ai_camera",
                        CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_FRONT_ID) ? "on" : "off");
            }
        }

        if (!isFront && CustomConfigurationUtil.isNorraToEnabled()) {
            if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentMode)) {
                captureParameter.addParameter("ai_camera",
                        CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID) ? "on" : "off");
            }
        }

        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentMode)) {
            CaptureRequestBuilder requestBuilder = captureParameter.getRequestBuilder();
            if (requestBuilder != null) {
                int[] sensorResolution = requestBuilder.get(CaptureMetadataKeys.captureStreamResolution);
                // For example, a stream resolution of {4000, 3000} is reported as "4000*3000".
                if (sensorResolution != null && sensorResolution.length == 2) {
                    captureParameter.addParameter("size", sensorResolution[0] + "*" + sensorResolution[1]);
                }
            }
        }
        if (ModeUtil.isModeSupportRecordSwitchFace(currentMode, null) && recordSwitchFaceController != null) {
            // Reports how many times the facing was switched, for modes that support switching
            // faces while recording.
            captureParameter.addParameter("switchfreq", String.valueOf(recordSwitchFaceController.getSwitchFacingCount()));
        }
    }

    /**
     * Tracks mode entry and the start count. enterMode is static and writes the outer class's
     * static mode and timing fields.
     */
    public static final class ModeTracker {
        private int startCount = 0;

        /**
         * Records the entered mode and reports the mode switch.
         *
         * @param previousMode mode that was left
         * @param currentModeIn mode that is entered
         */
        public static void enterMode(String previousMode, String currentModeIn) {
            currentMode = currentModeIn;
            reportModeName = ConfigurationMap.getReportModeName(currentMode);
            // A mode switch is reported only when the previous mode is non-null and differs from
            // the new one; for example, null to photo and photo to photo are not reported.
            if (previousMode != null && !previousMode.equals(currentModeIn)) {
                FeatureConflictUtil.appendAndDebugLog(new StringBuilder("ReporterWrap atEnterMode cameraId : "), cameraId, ReporterExtension.TAG);
                ReporterWrap.atEnterMode(reportModeName, ReporterUtil.getCurrentCameraId(cameraId, currentMode));
            }
            // Starts the timer that the first capture start in this mode reads.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentMode)) {
                superSlowStartTime = System.currentTimeMillis();
                superSlowPending = true;
            }
            // Leaving this mode, as the previous mode, reports an exit from it.
            if ("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(previousMode)) {
                ReporterWrap.reportZalnoRiaExitFromUser();
            }
        }

        /**
         * Only the first call reports the startup time, and only when the intent is not a rapid
         * start. For example, a count of 0 reports and becomes 1; a later call with a count of 1
         * reports nothing.
         */
        public final void countStart(@NonNull SafeIntent safeIntent) {
            int i = startCount;
            startCount = i + 1;
            if (i == 0 && !safeIntent.getBooleanExtra("isStartingFromRapid", false)) {
                ReporterWrap.atCameraStartTime(System.currentTimeMillis() - Util.getStartTime());
            }
        }

        final void reset() {
            startCount = 0;
        }
    }

    /**
     * Forwards recording events to ReporterWrap; attach adds it only to VideoFlow flows.
     */
    final class RecordingCallback implements RecordStateCallback {
        @Override
        public void onCaptureWhenRecording() {
            // Reports a still capture taken during recording, with the tracked camera id.
            ReporterWrap.atCaptureWhenRecording(cameraId);
        }

        @Override
        public void onHandleInfo(int type, int info) {
            // Do Nothing
        }

        @Override
        public void onResumed() {
            ReporterWrap.atPauseOnRecording();
        }

        @Override
        public void onPaused() {
            ReporterWrap.atPauseOnRecording();
        }

        @Override
        public void onStopped() {
            // Do Nothing
        }
    }
}
