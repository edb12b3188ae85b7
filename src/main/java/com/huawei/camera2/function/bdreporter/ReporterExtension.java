/*
 * Collects camera usage statistics and hands them to ReporterWrap. It listens to platform services
 * (menu configuration, focus, user actions, black screen, activity lifecycle), to event-bus events
 * for camera characteristics, zoom and anti-color background, and to the capture and record flow
 * of the attached mode. Menu values, touch-focus counts, zoom and metering state build up in
 * fields between captures. When a capture completes, they are merged with values read from the
 * capture request builder and the capture result into one CaptureParameter, which is reported with
 * the current mode name. The mode name, simplified mode name and camera id are static: the shared
 * ModeSwitchCallback and the characteristics event write them, and every instance reads them.
 */
package com.huawei.camera2.function.bdreporter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.CamcorderProfile;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.HwVoiceAssistantManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.constant.CameraType;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.controller.recordswitchface.RecordSwitchFaceController;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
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
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.secure.android.common.intent.SafeIntent;
import com.huawei.util.BalProductUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ReporterExtension extends FunctionBase {
    private static final String TAG = "ReporterExtension";
    private static final String VIDEO_ENCODE_H264 = "H264";
    private static final String VIDEO_ENCODE_H265 = "H265";
    private static final String NULL_STRING = "null";
    /**
     * Upper bound in milliseconds for a touch-focus duration to be reported; 300000 ms is five
     * minutes.
     */
    private static final long FIVE_MINUTE = 300000;
    /**
     * Set when super slow motion mode is entered and cleared by the first capture after that, so
     * the entry-to-capture time is reported only once per entry.
     */
    private static boolean isFirstEnterSuperSlow = false;
    private static long enterSuperSlowTime = 0;
    /**
     * Static and shared by all instances: ModeSwitchCallback writes the mode names, and
     * onCameraCharacteristics writes cameraId, which stays -1 until the first characteristics
     * event arrives.
     */
    private static String modeName = "";
    private static String simplifiedModeName = "";
    private static int cameraId = -1;

    /**
     * Indexed directly by the AI movie mode byte from the request, so position matters: byte 2
     * gives "AI Color".
     */
    private static final List<String> TOTAL_SUPPORTED_VALUES = Arrays.asList("None", "Background blur", "AI Color",
            "Vintage", "Suspense", "Fresh");

    /**
     * Only leaving the black screen is reported, and the current times are then re-initialised.
     */
    private static final BlackScreenService.BlackScreenStateCallback BLACK_SCREEN_STATE_CALLBACK = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
        }

        @Override
        public void onExit() {
            ReporterWrap.atExitBlackScreen();
            ReporterWrap.initCurrentTimes();
        }
    };

    /**
     * Forwards every user action and its data unchanged to ReporterWrap.
     */
    private static final UserActionService.ActionCallback USER_ACTION_CALLBACK = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object data) {
            ReporterWrap.reportUserAction(action, data);
        }

    };

    /**
     * Static, so one timing state is shared across instances; it tracks how long the camera stays
     * active between resume and pause.
     */
    private static final ActivityLifeCycleService.LifeCycleCallback ACTIVITY_LIFE_CYCLE_CALLBACK = new ActivityLifeCycleService.LifeCycleCallback() {
        private long lastActiveTime = 0;
        private boolean hasPaused;

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onResume() {
            // The first resume after launch is not reported here, because reportAtCameraEntryFrom
            // covers the cold entry; only a resume that follows a pause counts as a warm boot.
            if (hasPaused) {
                ReporterWrap.atCameraEntryFrom("warmboot", null);
                if (ProductTypeUtil.isFoldDispProduct()) {
                    ReporterWrap.reportTahEntranceType(String.valueOf(AppUtil.getDisplayMode()));
                }
            }
            lastActiveTime = System.currentTimeMillis();
        }

        @Override
        public void onPause() {
            hasPaused = true;
            // With no resume recorded yet, active time is measured from the app start time, so a
            // pause before the first resume still gets a duration.
            if (lastActiveTime == 0) {
                lastActiveTime = Util.getStartTime();
            }
            ReporterWrap.atCameraDuring(System.currentTimeMillis() - lastActiveTime);
        }

        @Override
        public void onDestroy() {
            // Clears the preview counter so the next activity instance reports its start time
            // again.
            ON_MODE_SWITCH_LISTENER.reset();
        }
    };

    /**
     * Single shared instance, so previewStartedTimes counts previews across every mode switch
     * until reset is called.
     */
    public static final ReporterExtension.ModeSwitchCallback ON_MODE_SWITCH_LISTENER = new ModeSwitchCallback();

    public static class ModeSwitchCallback {
        private int previewStartedTimes = 0;

        /**
         * Updates the static mode names first, so the later reports and any capture callback
         * afterwards use the new mode.
         */
        public void onSwitchModeBegin(String oldModeName, String newModeName) {
            modeName = newModeName;
            simplifiedModeName = ConfigurationMap.getReportModeName(modeName);

            // A null old name reports no mode entry, and neither does switching to the same mode.
            if (oldModeName != null && !oldModeName.equals(newModeName)) {
                ReporterWrap.atEnterMode(simplifiedModeName, getCurrentCameraId(cameraId, modeName));
            }

            // Records when super slow motion was entered, so that onCaptureProcessStarted can
            // report the delay to the first capture.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
                enterSuperSlowTime = System.currentTimeMillis();
                isFirstEnterSuperSlow = true;
            }
            if ("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(oldModeName)) {
                ReporterWrap.reportZalnoRiaExitFromUser();
            }
        }


        /**
         * Counts preview starts, and only the first one reports the cold start time (now minus app
         * start), unless the intent marks a start from rapid capture. For example, a start at 1000
         * ms with the first preview at 1800 ms reports 800.
         */
        public void onSwitchModeEnd(@NonNull SafeIntent intent) {
            previewStartedTimes++;
            if (previewStartedTimes == 1 && !intent.getBooleanExtra("isStartingFromRapid", false)) {
                ReporterWrap.atCameraStartTime(System.currentTimeMillis() - Util.getStartTime());
            }
        }

        void reset() {
            previewStartedTimes = 0;
        }

        /**
         * Returns the logical id of the given camera. In the IxdeZo mode on a device with
         * front-back video support, it returns the front id when that mode uses the front and back
         * cameras together, and the back id otherwise.
         */
        private int getCurrentCameraId(int id, String currentMode) {
            int currentId = CameraType.toLogicalId(id);
            if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(currentMode)) {
                id = ModeUtil.isIxdeZoModeWithFrontBackCamera(currentMode)
                        ? ConstantValue.CAMERA_FRONT_ID : ConstantValue.CAMERA_BACK_ID;
            } else {
                id = currentId;
            }
            return id;
        }
    }

    /**
     * Forwards recording events to ReporterWrap, tagging captures taken during recording with the
     * current static cameraId.
     */
    class ReportRecordStateCallback implements RecordStateCallback {
        @Override
        public void onStopped() {
        }

        @Override
        public void onPaused() {
            ReporterWrap.atPauseOnRecording();
        }

        @Override
        public void onResumed() {
            ReporterWrap.atPauseOnRecording();
        }

        @Override
        public void onCaptureWhenRecording() {
            ReporterWrap.atCaptureWhenRecording(cameraId);
        }

        @Override
        public void onHandleInfo(int what, int extra) {
        }
    }

    private SilentCameraCharacteristics characteristics;
    private ResolutionService resolutionService;

    /**
     * After each capture in video mode that has a profile, it reports the current resolution, the
     * codec and the camera id.
     */
    private Mode.CaptureFlow.PostCaptureHandler capturePostCaptureHandler = new Mode.CaptureFlow.PostCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
            CamcorderProfile camcorderProfile = captureData.getProfile();
            if (isVideoMode && camcorderProfile != null) {
                // A codec value of 5 is reported as H265, and any other value as H264.
                String videoEncode = camcorderProfile.videoCodec == 5
                        ? VIDEO_ENCODE_H265 : VIDEO_ENCODE_H264;
                ReporterWrap.atVideoRecordStoped(resolutionService.getCurrentResolution(), videoEncode, cameraId);
            }
            // Called on every path, including photo captures and a missing profile, so that the
            // handler always signals it has finished.
            promise.done();
        }

        @Override
        public int getRank() {
            return 100;
        }
    };

    /**
     * Report name to value pairs taken from menu changes. LinkedHashMap keeps insertion order, so
     * the parameters are added to each capture in the order the menus changed.
     */
    private Map<String, String> reportNames = new LinkedHashMap<String, String>(30);
    /**
     * Maps menu extension keys to report names; only keys in this map are copied into reportNames.
     */
    private ArrayMap<String, String> extensionNameToReportNames = new ArrayMap<>();

    /**
     * The actual value of numberOfTouchFocus in reporter.
     */
    private int touchFocusTimesBeforeCapture = 0;

    private final ReportRecordStateCallback reportRecordStateCallback = new ReportRecordStateCallback();

    /**
     * Snapshotted into each capture's parameters when the capture is prepared.
     */
    private boolean isInMeteringSeparate;
    /**
     * True when the attached mode's capture flow is a Recorder; it decides whether the
     * post-capture handler reports a video stop.
     */
    private boolean isVideoMode = false;
    /**
     * Last anti-background state from onAntiColorEvent, reported as cirLcd for captures in beauty
     * and photo modes with camera type 1.
     */
    private boolean isCircleFillLight = false;

    /**
     * Reports zoom values.
     */
    private float curZoom = 1.0f;
    /**
     * Feature to report name; several features share one name (all three flash features map to
     * "flash"), and their values are read from uiService at capture time.
     */
    private ArrayMap<FeatureId, String> functionNameToReportNames = new ArrayMap<>();
    private ArrayMap<FeatureId, String> videoFunctionNameToReportNames = new ArrayMap<>();
    /**
     * Taken from the platform service in initPlatformService; it may stay null, in which case
     * switchfreq is not reported.
     */
    private RecordSwitchFaceController rsfController;

    /**
     * The report-name maps are filled here, before init or attach, so they are ready for the first
     * menu change or capture.
     */
    public ReporterExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
        initMenuConfigurationMap();
        initFunctionConfigurationMap();
    }

    /**
     * Copies vendor request keys into the capture parameters. Most keys are added only when
     * present, but filter and beauty are always added, as "null" when they are missing.
     */
    private void addHuaweiCaptureParameter(CaptureParameter data, CaptureRequestBuilder builder) {
        Byte colorMode = builder.get(CaptureRequestEx.ANDROID_HW_COLOR_MODE);
        if (colorMode != null) {
            data.addParameter("colorMode", String.valueOf(colorMode));
        }
        String aiMode = convertAiMode(builder.get(CaptureRequestEx.HUAWEI_AI_MOVIE_MODE));
        // The AI movie mode is quoted, so index 2 is added as "\"AI Color\"".
        if (!NULL_STRING.equals(aiMode)) {
            data.addParameter("AIMovie_Mode", String.format(Locale.ENGLISH, "\"%s\"", aiMode));
        }

        String convertFilter = convertFilter(builder.get(CaptureRequestEx.HUAWEI_COLOR_EFFECT_MODE));
        data.addParameter("filter", convertFilter);
        // filterLevel is skipped only for the Original filter; an unmapped or missing filter still
        // gets a level.
        if (!"Original".equals(convertFilter)) {
            data.addParameter("filterLevel", String.valueOf(builder.get(CaptureRequestEx.HUAWEI_COLOR_EFFECT_LEVEL)));
        }
        data.addParameter("beauty", String.valueOf(builder.get(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL)));

        Float huaweiExposureComp = builder.get(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE);
        if (huaweiExposureComp != null) {
            data.addParameter("ev", String.format(Locale.ENGLISH, "%.1f", huaweiExposureComp));
        }

        Byte brightnessValue = builder.get(CaptureRequestEx.HUAWEI_BRIGHTNESS_VALUE);
        if (brightnessValue != null) {
            // Brightness, contrast and saturation are stored offset by two, so a stored 3 is
            // reported as 1 and a stored 0 as -2.
            data.addParameter("brightness", String.valueOf(brightnessValue - 2));
        }

        Byte contrastValue = builder.get(CaptureRequestEx.HUAWEI_CONTRAST_VALUE);
        if (contrastValue != null) {
            data.addParameter("contrast", String.valueOf(contrastValue - 2));
        }

        Byte saturationValue = builder.get(CaptureRequestEx.HUAWEI_SATURATION_VALUE);
        if (saturationValue != null) {
            data.addParameter("saturation", String.valueOf(saturationValue - 2));
        }

        Integer sensorWbValue = builder.get(CaptureRequestEx.HUAWEI_SENSOR_WB_VALUE);
        // A nonzero sensor white balance value is reported as it is; when it is absent or zero,
        // the standard AWB mode name is reported instead.
        if (sensorWbValue == null || sensorWbValue == 0) {
            Integer awbMode = builder.get(CaptureRequest.CONTROL_AWB_MODE);
            data.addParameter("whiteBalance", convertAwbMode(awbMode));
        } else {
            data.addParameter("whiteBalance", String.valueOf(builder.get(CaptureRequestEx.HUAWEI_SENSOR_WB_VALUE)));
        }

        Integer sensorExposureTime = builder.get(CaptureRequestEx.HUAWEI_SENSOR_EXPOSURE_TIME);
        // Exposure time is added only when it is positive, so automatic exposure (0 or missing)
        // leaves it out.
        if (sensorExposureTime != null && sensorExposureTime > 0) {
            data.addParameter("exposureTime", String.valueOf(builder.get(CaptureRequestEx.HUAWEI_SENSOR_EXPOSURE_TIME)));
        }
    }

    /**
     * Reduces the Camera2 AF mode to a report label: OFF and EDOF become manual, both continuous
     * modes become continuous-picture, and any other mode, such as macro, becomes "null".
     */
    private String convertAfMode(Integer afMode) {
        if (afMode == null) {
            return NULL_STRING;
        }

        switch (afMode) {
            case CameraCharacteristics.CONTROL_AF_MODE_OFF:
            case CameraCharacteristics.CONTROL_AF_MODE_EDOF:
                return "manual";
            case CameraCharacteristics.CONTROL_AF_MODE_AUTO:
                return "auto";
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
            case CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "continuous-picture";
            default:
                return NULL_STRING;
        }
    }

    /**
     * A null byte yields the "null" label, which the caller uses to skip the parameter.
     */
    private String convertAiMode(Byte aiMode) {
        if (aiMode == null) {
            return NULL_STRING;
        }
        return TOTAL_SUPPORTED_VALUES.get(aiMode);
    }

    /**
     * Only five AWB modes are named; any other mode is reported as "null".
     */
    private String convertAwbMode(Integer awbMode) {
        if (awbMode == null) {
            return NULL_STRING;
        }

        switch (awbMode) {
            case CameraCharacteristics.CONTROL_AWB_MODE_AUTO:
                return "auto";
            case CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT:
                return "incandescent";
            case CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT:
                return "fluorescent";
            case CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT:
                return "daylight";
            case CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                return "cloudy-daylight";
            default:
                return NULL_STRING;
        }
    }

    /**
     * Maps vendor color effect bytes to filter names; 0 is Original, and unlisted bytes give
     * "null".
     */
    private String convertFilter(Byte colorEffectMode) {
        if (colorEffectMode == null) {
            return NULL_STRING;
        }

        switch (colorEffectMode) {
            case 0:
                return "Original";
            case 3:
                return "Nostalgia";
            case 4:
                return "Valencia";
            case 6:
                return "Dawn";
            case 8:
                return "Halo";
            case 13:
                return "Blue";
            case 15:
                return "Sentimental";
            case 18:
                return "Mono";
            case 19:
                return "Impact";
            case 20:
                return "ND";
            default:
                return NULL_STRING;
        }
    }

    private String convertLightPaintingMode(Byte lightPaintingMode) {
        if (lightPaintingMode == null) {
            return NULL_STRING;
        }

        // if add other submode names, add judgement below
        switch (lightPaintingMode) {
            case 3:
                return "light";
            case 2:
                return "car";
            case 4:
                return "water";
            case 5:
                return "star";
            default:
                return NULL_STRING;
        }
    }

    /**
     * Byte 1 and other unlisted values fall through to "null", the same as a missing value.
     */
    private String convertMeteringMode(Byte value) {
        if (value == null) {
            return NULL_STRING;
        }
        switch (value) {
            case 0:
                return "matrix";
            case 2:
                return "center-weighted";
            case 3:
                return "spot";
            default:
                break;
        }
        return NULL_STRING;
    }

    /**
     * Any nonzero byte counts as on, so 1 and 2 both give "on".
     */
    private String convertToOnOff(Byte value) {
        if (value == null) {
            return NULL_STRING;
        }
        if (value == 0) {
            return "off";
        } else {
            return "on";
        }
    }

    /**
     * Adds the parameters read from the request builder, then returns the flash report entry it
     * removed from reportNames when light painting is in a sub-mode other than 3, or null
     * otherwise. The caller puts that entry back after copying reportNames.
     */
    private String getStringFromRequestBuilder(CaptureParameter data, boolean isFrontOrVideo,
                                               CaptureRequestBuilder builder) {
        // Get custom tags from CaptureRequestBuilder
        addHuaweiCaptureParameter(data, builder);
        // ISO comes from the sensor ISO key in pro mode and from the other ISO key for front or
        // video captures; otherwise ISO is not reported.
        if (ModeUtil.isProMode(modeName)) {
            data.addParameter("iso", String.valueOf(builder.get(CaptureRequestEx.HUAWEI_SENSOR_ISO_VALUE)));
        } else if (isFrontOrVideo) {
            data.addParameter("iso", String.valueOf(builder.get(CaptureRequestEx.HUAWEI_ISO)));
        } else {
            Log.debug(TAG, "Ignore this case.");
        }
        // In pro mode with a focus mode from the menu, the menu value is kept and added later from
        // reportNames. In every other case, any stored value is dropped and the request's AF mode
        // is reported instead.
        if (!ModeUtil.isProMode(modeName) || !reportNames.containsKey("focusMode")) {
            reportNames.remove("focusMode");
            data.addParameter("focusMode", convertAfMode(builder.get(CaptureRequest.CONTROL_AF_MODE)));
        }

        data.addParameter("meteringMode", convertMeteringMode(builder.get(CaptureRequestEx.HUAWEI_METERING_MODE)));

        // Add event for mirror Switch
        Byte mirror = builder.get(CaptureRequestEx.HUAWEI_CAPTURE_MIRROR);
        if (mirror != null && isFrontOrVideo) {
            data.addParameter("mirror", convertToOnOff(mirror));
        }

        Byte lightPaintingSubMode = builder.get(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE);
        data.addParameter("lightPaintSubMode", convertLightPaintingMode(lightPaintingSubMode));

        // The entry is withheld only while processCaptureParameter copies reportNames, and is
        // restored right after.
        if (lightPaintingSubMode != null && lightPaintingSubMode != 3) {
            // If lightPaintingSubMode is set and is not LIGHT, should remove the flash parameter.
            return reportNames.remove("flash");
        }
        return null;
    }

    /**
     * Per-capture state: parameters gathered at prepare time and a flag that ties completion to a
     * start, so a completion without a start is ignored.
     */
    private final Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        private Map<String, String> captureParameters = new LinkedHashMap<String, String>(30);
        private boolean isCapturing;

        @Override
        public void onCaptureProcessPrepare() {
            super.onCaptureProcessPrepare();
            captureParameters.clear();
            // Metering separation is read at prepare time, not at completion, so a toggle during
            // the capture does not change the value reported.
            captureParameters.put("meteringSeparate", isInMeteringSeparate ? "on" : "off");
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            super.onCaptureProcessStarted(type);
            isCapturing = true;
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
                if (isFirstEnterSuperSlow) {
                    ReporterWrap.reportEnterSuperSlowToCaptureTime(System.currentTimeMillis() - enterSuperSlowTime);
                    isFirstEnterSuperSlow = false;
                }
            }

        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter data, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(data, result);
            // Reports only once per started capture; the flag is cleared before reporting so that
            // a repeated completion does nothing.
            if (!isCapturing || data == null) {
                return;
            }
            isCapturing = false;
            handleCaptureResult(data, result);
            for (Map.Entry<String, String> entry : captureParameters.entrySet()) {
                data.addParameter(entry.getKey(), entry.getValue());
            }
            updateCaptureParameter(data);
            // Camera type parameters are built first, then cameraId is added last: the front id
            // while the back-for-front capture state is active, otherwise the current static
            // cameraId.
            data.addParameter("cameraId",
                    String.valueOf(AppUtil.isBackForFrontCaptureState() ? ConstantValue.CAMERA_FRONT_ID : cameraId));
            ReporterWrap.atCapture(modeName, data);
            // Reported after the capture report, so the bot state is cleared only after the
            // capture it belongs to has been sent.
            reportBotCaptureEnd();
        }

        @Override
        public void onCaptureProcessCanceled() {
            super.onCaptureProcessCanceled();
            // A cancel drops the prepared parameters and the start flag, so a later completion is
            // not reported for this capture.
            captureParameters.clear();
            isCapturing = false;
            // Set bot capture state to false.
            HwVoiceAssistantManager.instance().setBotCaptureState(false);
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            super.onCaptureProcessFailed(failure);
            // Set bot capture state to false.
            HwVoiceAssistantManager.instance().setBotCaptureState(false);
        }
    };

    /**
     * Adds the lens focus distance from the result, for single and multi capture modes only.
     */
    private void handleCaptureResult(CaptureParameter data, TotalCaptureResult result) {
        if (result == null) {
            return;
        }
        if (data.getModeType() != ModeType.SINGLE_CAPTURE
                && data.getModeType() != ModeType.MULTI_CAPTURE) {
            return;
        }
        Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
        if (focusDistance != null) {
            // The distance is rounded to a whole number, so 2.6 becomes "3".
            data.addParameter("focusDistance", String.valueOf(Math.round(focusDistance)));
        }
    }

    private void initFunctionConfigurationMap() {
        functionNameToReportNames.put(FeatureId.TARGET_TRACKING, "tracking");
        functionNameToReportNames.put(FeatureId.HORIZONTAL_LEVEL, "melbeLor");
        functionNameToReportNames.put(FeatureId.FLASH_ASSIST_FOCUS, "focusAssistFlash");
        functionNameToReportNames.put(FeatureId.ASSISTANT_LINE, "referenceLine");
        functionNameToReportNames.put(FeatureId.MOVE_CAPTURE_BUTTON, "slideCapture");
        // Since three features share the "flash" name, a capture can receive the flash parameter
        // more than once.
        functionNameToReportNames.put(FeatureId.FLASH, "flash");
        functionNameToReportNames.put(FeatureId.FLASH_FRONT_SOFT, "flash");
        functionNameToReportNames.put(FeatureId.LP_FLASH, "flash");
        functionNameToReportNames.put(FeatureId.PHOTO_RESOLUTION, "size");
        functionNameToReportNames.put(FeatureId.SLOW_MOTION_RESOLUTION, "size");
        functionNameToReportNames.put(FeatureId.RAW, "raw");
        functionNameToReportNames.put(FeatureId.FRONT_LCD, "lcd");
        functionNameToReportNames.put(FeatureId.COLOR_MODE, "colorMode");
        functionNameToReportNames.put(FeatureId.LOCATION, "location");
        functionNameToReportNames.put(FeatureId.OIS, "ois");
        functionNameToReportNames.put(FeatureId.AUTO_WATERMARK, "autoWM");
        functionNameToReportNames.put(FeatureId.SENSOR_HDR, "sensorHDR");
        functionNameToReportNames.put(FeatureId.AI_VIDEO_SPEED, "AIspeed");
        functionNameToReportNames.put(FeatureId.APERTURE_LEVEL, "apertureValue");
        functionNameToReportNames.put(FeatureId.PORTRAIT_MODE, "beautyBlur");
        functionNameToReportNames.put(FeatureId.MOTION_DETECT, "motion-detect");
        functionNameToReportNames.put(FeatureId.AI_MOVIE, "AIMovie_Mode");
        functionNameToReportNames.put(FeatureId.BEAUTY_LEVEL, "beauty_level");
        functionNameToReportNames.put(FeatureId.BACK_SKIN_SMOOTH, "beauty_level");

        // video
        videoFunctionNameToReportNames.put(FeatureId.VIDEO_RESOLUTION, "size");
        videoFunctionNameToReportNames.put(FeatureId.VIDEO_ENCODE, "videoCodec");
        videoFunctionNameToReportNames.put(FeatureId.VIDEO_FPS, "video_fps");
    }

    /**
     * Only the three AF menu keys are mapped, so focusMode is the only report name that menu
     * changes can store.
     */
    private void initMenuConfigurationMap() {
        extensionNameToReportNames.put("pro_photo_extension_af", "focusMode");
        extensionNameToReportNames.put("pro_video_extension_af", "focusMode");
        extensionNameToReportNames.put("pro_whiteblack_photo_extension_af", "focusMode");
    }

    /**
     * Each optional service is used only when the platform returns it; the resolution service and
     * switch-face controller are kept for later captures, and the others receive the callbacks
     * that destroy removes.
     */
    private void initPlatformService() {
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener,
                    "all_menu_configuration");
        }
        FocusService focusService = platformService.getService(FocusService.class);
        if (focusService != null) {
            focusService.addStateCallback(focusStateCallback);
        }
        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(USER_ACTION_CALLBACK);
        }
        BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
        if (blackScreenService != null) {
            blackScreenService.addCallback(BLACK_SCREEN_STATE_CALLBACK);
        }
        ActivityLifeCycleService activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(ACTIVITY_LIFE_CYCLE_CALLBACK);
        }
        // Read without a null check by the post-capture handler.
        resolutionService = platformService.getService(ResolutionService.class);
        rsfController = platformService.getService(RecordSwitchFaceController.class);
    }

    /**
     * Order matters: the builder-derived values come first, then the stored menu values, then the
     * feature values, then the video feature values for a VideoFlow, and finally the touch count,
     * zoom and hour.
     */
    private void processCaptureParameter(CaptureParameter data, boolean isFrontOrVideo) {
        String flashCase = null;
        CaptureRequestBuilder builder = data.getRequestBuilder();
        if (builder != null) {
            flashCase = getStringFromRequestBuilder(data, isFrontOrVideo, builder);
        }
        for (Map.Entry<String, String> entry : reportNames.entrySet()) {
            data.addParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<FeatureId, String> entry : functionNameToReportNames.entrySet()) {
            // Feature values are fetched from uiService at capture time with a null default, so
            // the value reflects the UI when the capture completes.
            data.addParameter(entry.getValue(), uiService.getFeatureValue(entry.getKey(), null));
        }
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            for (Map.Entry<FeatureId, String> entry : videoFunctionNameToReportNames.entrySet()) {
                data.addParameter(entry.getValue(), uiService.getFeatureValue(entry.getKey(), null));
            }
        }

        // Puts back the flash entry that getStringFromRequestBuilder removed, so later captures
        // report it again.
        if (flashCase != null) {
            reportNames.put("flash", flashCase);
        }
        data.addParameter("touchFocusTimes", String.valueOf(touchFocusTimesBeforeCapture));
        data.addParameter("zoomRatio", String.valueOf(curZoom));
        // Touch-focus taps are counted per capture: the count resets after each report, so two
        // taps before a shot report 2 and the next shot starts at 0.
        touchFocusTimesBeforeCapture = 0;
        // Hour of day from 0 to 23; a shot at 14:30 reports "14".
        data.addParameter("time", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
    }

    /**
     * Reporter from where the camera is called.
     */
    private void reportAtCameraEntryFrom() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int type = ActivityUtil.getCameraEntryType(activity);
            SafeIntent safeIntent = new SafeIntent(activity.getIntent());
            // Checks run in order, and the first match wins: rapid capture, then any of the low
            // three type bits set (third party), then type 16 not from an FA card (launcher or
            // ex_facard), then type 32 (lockscreen). Type 16 launched from an FA card is not
            // reported.
            if (Util.isStartingFromRapid() || (Util.isStartingFromRapidStartOnly()
                    && safeIntent.getBooleanExtra("isStartingFromRapid", false))) {
                if (context instanceof Activity) {
                    ReporterWrap.atCameraEntryFrom("rapidcapture", activity.getCallingPackage());
                }
            } else if ((type & 7) != 0
                    && (context instanceof Activity)) {
                ReporterWrap.atCameraEntryFrom("thirdparty", activity.getCallingPackage());
            } else if (type == 16
                    && !HwVoiceAssistantManager.isCalledFromFaCard(safeIntent)) {
                // Report from "launcher" if BAL does not support; otherwise, report from "ex_facard"
                if (BalProductUtil.isBalSecondDisplay()) {
                    ReporterWrap.atCameraEntryFrom("ex_facard", null);
                } else {
                    ReporterWrap.atCameraEntryFrom("launcher", null);
                }
            } else if (type == 32) {
                ReporterWrap.atCameraEntryFrom("lockscreen", null);
            } else {
                Log.debug(TAG, "Ignore this case.");
            }
        }
    }

    /**
     * Stores mapped menu values and reports some direct user adjustments.
     */
    private final MenuConfigurationService.MenuConfigurationListener menuConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int type, @NonNull String key, @NonNull String value) {
        }

        @Override
        public void onConfigurationChanged(int type, @NonNull String key, @NonNull String value) {
            // Types 1 and 2 both store mapped values, for example "pro_photo_extension_af" is
            // stored as "focusMode".
            if ((type == 2 || type == 1)
                    && extensionNameToReportNames.containsKey(key)) {
                reportNames.put(extensionNameToReportNames.get(key), value);
            }

            // Only type 1 changes trigger the adjustment reports below.
            if (type != 1) {
                return;
            }
            if ("adjust_aperture".equals(key)) {
                ReporterWrap.atAdjustAperture();
            }
            if ("beauty_extension_photo".equals(key) || "beauty_extension_video".equals(key)
                    || "beauty_extension_twins_or_vlog_video".equals(key)) {
                // The beauty level is rounded from the string value, so "3.6" is reported as 4.
                ReporterWrap.atAdjustBeautyLevel(Math.round(SecurityUtil.floatValueOf(value)));
            }
            if ("restore_menu_configuration".equals(key)) {
                ReporterWrap.atRestoreDefault();
            }
        }
    };

    /**
     * Counts user touch-focus taps and times how long each takes to focus; it also records
     * metering separation.
     */
    private final FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        private long touchFocusStartTime;

        @Override
        public void onStart(Point point, boolean isTouching) {
            // Focus starts that are not from touch are neither counted nor timed.
            if (!isTouching) {
                return;
            }
            touchFocusStartTime = System.currentTimeMillis();
            touchFocusTimesBeforeCapture++;
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(modeName)) {
                ReporterWrap.reportSuperSlowMotionModeFocusFromUser();
            }
        }

        @Override
        public boolean onFocused(boolean locked, boolean success) {
            long pastTime = System.currentTimeMillis() - touchFocusStartTime;
            // The start time is reset to 0 after each result, so an onFocused without a new touch
            // start measures from the epoch, exceeds five minutes and is not reported. Results at
            // or beyond five minutes are dropped as well.
            if (pastTime > 0 && pastTime < FIVE_MINUTE) {
                ReporterWrap.atFocused(simplifiedModeName, locked ? "success" : "failed", "manual", pastTime, cameraId);
            }
            touchFocusStartTime = 0;
            return false;
        }

        @Override
        public void onUnLocked() {
            // Do nothing
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
            // Do nothing
        }

        @Override
        public void onManualFocusDistanceChanged(float newValue) {
            // Do nothing
        }

        @Override
        public void onEnterMeteringSeparate(boolean isMeter) {
            // Stored for the next capture prepare and also reported immediately.
            isInMeteringSeparate = isMeter;
            ReporterWrap.reportFocusMeterSeparateWhenCapture();
        }

        @Override
        public void onCancelled() {
            // Do nothing
        }
    };

    /**
     * Reports the end only when a voice-assistant bot capture is in progress, then clears that
     * state.
     */
    private void reportBotCaptureEnd() {
        // Stop report if current is not a bot take picture.
        if (HwVoiceAssistantManager.instance().isBotCaptureStart()) {
            ReporterWrap.reportBotMireNoEnd(modeName);
            HwVoiceAssistantManager.instance().setBotCaptureState(false);
        }
    }

    /**
     * Registers the capture callbacks on the new mode's flow. For a VideoFlow it also adds the
     * record state callback, which reports pause, resume and capture during recording.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        if (mode == null) {
            return;
        }

        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        // Decides whether the post-capture handler reports a video stop for this mode.
        isVideoMode = captureFlow instanceof Recorder;
        captureFlow.addCaptureProcessCallback(captureProcessCallback);
        captureFlow.addPostCaptureHandler(capturePostCaptureHandler);
        if (captureFlow instanceof VideoFlow) {
            ((VideoFlow) captureFlow).addRecordStateCallback(reportRecordStateCallback);
        }
    }

    /**
     * Adds the parameters that depend on the camera type and the mode on top of those from
     * processCaptureParameter; camera type 1 enables the ISO, mirror, cirLcd and front ai_camera
     * branches.
     */
    private void updateCaptureParameter(CaptureParameter data) {
        boolean isFrontOrVideo = false;
        if (data.getCameraType() == 1) {
            isFrontOrVideo = true;
        }
        processCaptureParameter(data, isFrontOrVideo);
        // cirLcd is reported only for camera type 1 in beauty or photo mode.
        if (isFrontOrVideo && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName))) {
            data.addParameter("cirLcd", String.valueOf(isCircleFillLight));
        }

        if (isFrontOrVideo && CustomConfigurationUtil.isFrontNorraToEnabled()
                && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName))) {
            data.addParameter("ai_camera", CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_FRONT_ID)
                    ? "on" : "off");
        }
        // ai_camera for other camera types is reported only in photo mode, based on the back
        // camera's AI switch.
        if (!isFrontOrVideo && CustomConfigurationUtil.isNorraToEnabled()
                && "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) {
            data.addParameter("ai_camera", CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID)
                    ? "on" : "off");
        }

        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
            CaptureRequestBuilder requestBuilder = data.getRequestBuilder();
            if (requestBuilder != null) {
                // In beauty mode, the size from the feature map is overridden by the real JPEG
                // size, for example {4000, 3000} gives "4000*3000"; arrays without exactly two
                // entries are ignored.
                int[] realJpegSize = requestBuilder.get(CaptureRequestEx.HUAWEI_REAL_JPEG_SIZE);
                if (realJpegSize != null && realJpegSize.length == 2) {
                    data.addParameter("size", realJpegSize[0] + "*" + realJpegSize[1]);
                }
            }
        }

        // report switch face frequency
        if (ModeUtil.isModeSupportRecordSwitchFace(modeName, null) && rsfController != null) {
            data.addParameter("switchfreq", String.valueOf(rsfController.getSwitchFacingCount()));
        }
    }

    /**
     * Removes the capture callbacks added in attach.
     */
    @Override
    public void detach() {
        if (mode != null) {
            Mode.CaptureFlow cap = mode.getCaptureFlow();
            if (cap != null) {
                cap.removeCaptureProcessCallback(captureProcessCallback);
                cap.removePostCaptureHandler(capturePostCaptureHandler);
            }
        }
        // Menu-derived values are dropped when a mode detaches, so only menu changes received
        // after that fill reportNames again.
        reportNames.clear();
        super.detach();
    }

    /**
     * Subscribing to the bus delivers the sticky characteristics, zoom and anti-color events right
     * away, so the camera id and zoom are set before the first capture.
     */
    @Override
    public void init(@NonNull CameraEnvironment context) {
        super.init(context);
        bus.register(this);
        initPlatformService();
        // The entry source is reported once per init, after the services are registered.
        reportAtCameraEntryFrom();
    }

    /**
     * Removes the same callbacks that initPlatformService added, and unsubscribes from the bus
     * first so that no events arrive during teardown.
     */
    @Override
    public void destroy() {
        bus.unregister(this);
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener,
                    "all_menu_configuration");
        }
        FocusService service = platformService.getService(FocusService.class);
        if (service != null) {
            service.removeStateCallback(focusStateCallback);
        }

        UserActionService userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.removeActionCallback(USER_ACTION_CALLBACK);
        }
        BlackScreenService blackScreenService = platformService.getService(BlackScreenService.class);
        if (blackScreenService != null) {
            blackScreenService.removeCallback(BLACK_SCREEN_STATE_CALLBACK);
        }
        ActivityLifeCycleService lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(ACTIVITY_LIFE_CYCLE_CALLBACK);
        }
        super.destroy();
    }

    /**
     * Sticky, so the latest characteristics arrive on registration; the static cameraId changes
     * for every instance.
     */
    @Subscribe(sticky = true)
    public void onCameraCharacteristics(@NonNull CameraEvent.CameraCharacteristicsChanged data) {
        int cameraIdData = CameraUtil.getCameraId(data.getCharacteristics());
        characteristics = data.getCharacteristics();
        if (cameraIdData != cameraId) {
            cameraId = cameraIdData;
        }
    }

    /**
     * Observe zoom ratio changed event.
     *
     * @param data ZoomRatioChanged
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged data) {
        // The zoom kept for capture reports is updated on every event, even one that is not
        // reported.
        curZoom = ZoomUtils.getReportZoomValue(platformService, data.getRatio());
        // Only zoom changes with a trigger type are reported. The camera id is the front id on
        // fold products with a second display, and otherwise comes from the latest
        // characteristics.
        if (data.getTriggerType() != null) {
            ReporterWrap.atZoom(ConfigurationMap.getReportModeName(simplifiedModeName),
                    data.getTriggerType(), String.valueOf(curZoom),
                    ProductTypeUtil.isFoldProductWithSecondDisp() ? ConstantValue.CAMERA_FRONT_ID
                            : CameraUtil.getCameraId(characteristics), data.getZoomMoveDurationTime());
        }
    }

    /**
     * Observe set antiColor background event.
     *
     * @param data AntiColorBackgroundEvent
     */
    @Subscribe(sticky = true)
    public void onAntiColorEvent(@NonNull GlobalChangeEvent.AntiColorBackgroundEvent data) {
        // End events are ignored, so the last non-end state stays in effect for the cirLcd report.
        if (data.isEnd()) {
            return;
        }
        isCircleFillLight = data.isAntiBackground();
    }

}
