/*
 * Implements the professional camera function, keeping manual exposure time, ISO, aperture, white
 * balance, metering, focus mode and the AE/AF/AWB locks in step between the option menus held by
 * optionManager and the requests on the current Mode's preview and capture flows. The lifecycle
 * runs in this order: init fetches platform services, prepareFunctionUi builds the tip and
 * indicator views and loads option data, preAttach creates the option configurations,
 * onCameraOpened reads sensor ranges, and attach registers callbacks and pushes values, which
 * detach then undoes. Preview results feed lens focus distance and physical-camera tracking, and a
 * change of preview lens re-reads that lens's characteristics on the mode-switch thread. Capture
 * callbacks and back presses share the captureInProgress flag and the lock flags. Static helpers
 * take the instance as a parameter so dispatcher runnables can call them.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Range;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mivovia.material.HwCameraAdapterWrap;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.ViewDispatchRunnable2;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera.controller.DispatchRunnable2;
import com.huawei.camera2.api.internal.UiActionRunnable;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.FlashService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.ProFunctionExecutor;
import com.huawei.camera2.api.platform.service.ProFunctionService;
import com.huawei.camera2.api.platform.service.RawService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.platform.service.ZoomService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.element.ShutterButton;
import com.huawei.camera2.ui.element.drawable.mode.ProPhotoDrawable;
import com.huawei.camera2.ui.model.HwResourceExtModel;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PluginContext;

import common.LogHelper;
import app.camera.halffold.RangeConsumer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import surfaceinfo.FeatureSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import logging.ExceptionLog;

import org.greenrobot.eventbus.Subscribe;

import app.feature.aperture.OptionConfigDispatcher;
import app.feature.aperture.ProModeConfig;
import app.feature.aperture.ValueChangedWithStateDispatcher;
import app.feature.aperture.ProParameterTables;
import app.feature.aperture.ProVideoHighIsoHelper;
import app.feature.aperture.ValueChangedDispatcher;
import app.feature.aperture.ZoomRingDrawable;

import uitype.UiTypeDispatcher;

import unnamed.DispatchRunnable;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import zoom.ZoomCapabilityManager;

/**
 * Pro function
 */
@SuppressFBWarnings(value =
        {"URF_UNREAD_FIELD", "UWF_UNWRITTEN_FIELD", "NP_UNWRITTEN_FIELD", "SIC_INNER_SHOULD_BE_STATIC_ANON",
                "UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR"})
public final class ProFunctionExtension extends FunctionBase implements ProFunctionListener
{
    // Exposure time titles mapped to their values in microseconds
    private static final LinkedHashMap<String, Integer> exposureTimeMap = ProParameterTables.getShutterSpeedMap();

    // Static, so one value covers every instance; while true, onZoomRatioChanged returns before it
    // touches the aperture configuration.
    private static boolean zoomLocked = false;

    // When true, afValueChanged only records the value in pendingAfValue, and runPendingActions
    // applies it later; when false, the value is applied at once.
    boolean afValueDeferred;
    private boolean autoExposureLock;
    private boolean autoWhiteBalanceLock;
    private boolean continuousFocusLock;
    private ValueChangedDispatcher fpsValueCallback;
    private androidx.activity.TaskById updateAeRunnable;
    // resolveIntervalConflict sets this false when it forces exposure time to AUTO, so the
    // resulting exposureTimeValueChanged does not record EXPOSURE_TIME as the latest change; that
    // method and detach set it back to true.
    private boolean exposureChangedByUser;
    // Focus slider position, linked to distance by distance = (1 - value / 1000) *
    // minFocusDistance; for example, 250 with a minimum of 10 gives 7.5, and 1000 gives 0.
    private int manualFocusValue;
    private boolean isVideoFunction;
    private int[] optionValues;
    private int orientation;
    // attach sets this to -1, so the first preview result that reports a physical ID counts as a
    // change and reloads that camera's characteristics.
    private int physicalCameraId; // ID of physical camera that is used in preview
    private HwCaptureCallback previewCaptureCallback;
    // The literal string "null" marks that no AF value is pending.
    String pendingAfValue;
    // initCharacteristics copies the old value into previousWbRanges before it reads the new one;
    // attach and onCharacteristicsReady pass the previous range to updateWbRange and then bring it
    // up to date.
    private int[] wbRanges;
    private byte[] meteringRanges;
    private ImageView exposureIndicatorView;
    // Set in onEnterPreCapture for a non-video capture with a manual exposure time, and cleared by
    // post-capture, cancel, failure, attach and back-press handling; while true, onBackPressed
    // consumes the key.
    private boolean captureInProgress;
    private ValueChangedWithStateDispatcher captureParamRunnable;
    private Handler handler;
    private RunnableRouter initTask;
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback;
    private ModeSwitchService modeSwitchService;
    private int[] previousWbRanges;
    private ProExposureTip tipsManager;
    private ImageView tipView;
    private ProModeTipsView proModeTipsView;
    // Sensor exposure range as reported; index 0 is read as the minimum, and in pro video mode
    // index 1 is replaced by the frame-rate cap.
    private int[] exposureTimeRange;
    // Despite its name, holds the video fps string: onFpsChanged and attach write the fps feature
    // value here. "auto" disables the exposure-time menu, "30" selects the 33333 cap, and any
    // other value selects 16666.
    private String zoomValue;

    private ProPhotoDrawable proPhotoDrawable;
    private ShutterButton shutterButton;

    // Compared directly with exposureTimeMap values, so it uses their unit; null turns off every
    // threshold check in isExposureOverThreshold.
    private Integer exposureHintThreshold;
    private int[] isoRange;
    private int[] awbRanges;
    private Range<Integer> evRange;
    private Rational evStep;
    // Keeps its previous value, which starts at 0, when the characteristic is missing; both focus
    // conversions scale by it.
    private float minFocusDistance;

    private RawService rawService;
    private RawService.RawModeChangedCallback rawModeChangedCallback;

    private OpticalZoomSwitchService opticalZoomSwitchService;
    private OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback;

    private FlashService flashService;
    private FlashService.FlashModeChangedCallback flashModeChangedCallback;
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback;
    private ProFunctionCaptureCallback proCaptureCallback;

    private final ProOptionConfigurationFactory2 optionManager = new ProOptionConfigurationFactory2();
    private final ProCallbackManager modeController = new ProCallbackManager();
    // Replaced by the object that initProOptionDataByRange returns; it carries the exposure-hint
    // flags, the metering description, the title values and the interval value that other methods
    // read back.
    private ProModeConfig meteringManager = new ProModeConfig();
    private TipsPlatformService tipsPlatformService;
    private ZoomService zoomService;
    // Set by prepareFunctionUi once option data is loaded and cleared by destroy; preAttach builds
    // option configurations only while it is true.
    private boolean initParamsReady;

    private FocusService focusService;
    private float lensFocusDistance;
    // The last AF string passed to setAfMode ("AF-S", "AF-C", "MF" or anything else). setAfLock
    // acts only in "AF-C", and onManualFocusDistanceChanged acts only in "MF".
    private String focusMode;
    private UserActionService.ActionCallback actionCallback;
    private UserActionService userActionService;
    private MeteringService meteringService;

    private ProFunctionService.StateCallback stateCallback;
    private ProFunctionExecutor focusModeExecutor;
    private UiTypeDispatcher uiTypeListener;
    // Records which side of the interval/exposure-time conflict changed last, so
    // resolveIntervalConflict knows which of the two values to force to AUTO.
    private enum UpdateParameterType
    {
        DEFAULT,
        EXPOSURE_TIME,
        INTERVAL
    }
    // DEFAULT and INTERVAL behave the same in resolveIntervalConflict: only EXPOSURE_TIME resets
    // the interval, and every other value resets the exposure time.
    private UpdateParameterType updateType = UpdateParameterType.DEFAULT;

    /**
     * construction method
     */
    public ProFunctionExtension(@NonNull FunctionConfiguration configuration,
            @NonNull int[] options, boolean isVideoFunction)
    {
        super(null, configuration);
        // Starts true so that the first exposure change the user makes is recorded as
        // EXPOSURE_TIME.
        this.exposureChangedByUser = true;
        this.updateAeRunnable = new androidx.activity.TaskById(this, 7);
        this.tipsManager = new ProExposureTip();
        this.orientation = 0;
        this.afValueDeferred = false;
        this.pendingAfValue = "null";
        this.captureParamRunnable = new ValueChangedWithStateDispatcher(this, 0);
        this.captureInProgress = false;
        this.initParamsReady = false;
        this.initTask = new RunnableRouter(this, 5);
        this.fpsValueCallback = new ValueChangedDispatcher(this, 0);
        // After each mode switch ends, re-registers the time-lapse listener on the new mode; the
        // start of a switch needs no action.
        this.modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback()
        {
            @Override
            public void onSwitchModeBegin(@NonNull String fromModeName, @Nullable String toModeName,
                    @NonNull String fromCameraId, @Nullable String toCameraId)
            {
            }

            @Override
            public void onSwitchModeEnd()
            {
                modeController.addTimeLapseListener(uiService, mode);
            }
        };

        // Stores the latest reported lens focus distance, which setAfLock reuses as the fixed
        // distance for an AF lock, and then checks whether the preview's physical camera changed.
        this.previewCaptureCallback = new HwCaptureCallback()
        {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession cameraCaptureSession,
                    @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
            {
                Float focusDistance = result.get(CaptureResult.LENS_FOCUS_DISTANCE);
                if (focusDistance != null)
                {
                    lensFocusDistance = focusDistance;
                }
                processPhysicalCameraId(ProFunctionExtension.this, result);
            }
        };

        // On RAW_OPEN, starts listening for optical zoom switches, chooses the lens from the
        // current zoom (or from the main minimum zoom when the service is missing), reloads the
        // ISO range from that lens and rebuilds the ISO options. Any other raw mode stops
        // listening and clears the preview camera ID to "-1".
        this.rawModeChangedCallback = new RawService.RawModeChangedCallback()
        {
            @Override
            public void onRawModeChanged(RawService.RawMode rawMode)
            {
                if (RawService.RawMode.RAW_OPEN.equals(rawMode))
                {
                    if (opticalZoomSwitchService != null)
                    {
                        opticalZoomSwitchService.addOpticalZoomSwitchCallback(opticalZoomSwitchCallback);
                    }
                    float currentZoom = opticalZoomSwitchService == null
                            ? ZoomCapabilityManager.getMainMinZoom() : opticalZoomSwitchService.getCurrentZoom();
                    int rawLens = ZoomCapabilityManager.getZoomModeByRatio(currentZoom);
                    Log.info("ProFunctionExtension",
                            "raw open, current zoom = " + currentZoom + ", lens = " + rawLens);
                    applyIsoRange(HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(rawLens));
                    refreshOptionMode(ProFunctionExtension.this);
                    return;
                }
                if (opticalZoomSwitchService != null)
                {
                    opticalZoomSwitchService.removeOpticalZoomSwitchCallback(opticalZoomSwitchCallback);
                    modeController.setPreviewCameraId(String.valueOf(-1));
                }
                Log.info("ProFunctionExtension", "raw close");
            }
        };

        this.opticalZoomSwitchCallback = new OpticalZoomSwitchService.OpticalZoomSwitchCallback()
        {
            @Override
            public void onSwitchPhysicalCameraZoomChanged()
            {
                // physical camera switches need no handling here
            }

            @Override
            public void onSwitchCameraZoomChanged(String physicalId)
            {
                modeController.setPreviewCameraId(physicalId);
            }
        };

        // In pro photo mode, turning flash to any value other than "off" resets ISO and exposure
        // time to AUTO when the flash conflicts with manual AE. Then, if the manual exposure time
        // is past the hint threshold and flash is "on", the exposure menu is moved to the entry
        // found for the threshold.
        this.flashModeChangedCallback = new FlashService.FlashModeChangedCallback()
        {
            @Override
            public void onFlashModeChanged(String flashMode)
            {
                ValueUtil.debugLog("onFlashModeChanged: ", flashMode, "ProFunctionExtension");
                if ("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(mode.getModeName())
                        && FlashUtil.isFlashConflictOnManualAdjustAe() && !"off".equals(flashMode))
                {
                    resetIsoAndExposureTime();
                }
                if (isExposureOverThreshold())
                {
                    if ("on".equals(flashMode))
                    {
                        String value = ProOptionConfigurationFactory2.findExposureTimeString(exposureHintThreshold);
                        optionManager.getExposureTimeConfiguration().changeValue(value);
                    }
                }
            }
        };
        // Cancel and failure clear the capture state, zoom smoothing and all locks. Completion
        // resets the locks, but clears the capture state only in time-lapse pro mode; other modes
        // clear it in onEnterPostCapture.
        this.captureProcessCallback = new CameraCaptureProcessCallback()
        {
            @Override
            public void onCaptureProcessCanceled()
            {
                captureInProgress = false;
                tipsManager.setZoomSmoothing(false);
                resetLocks();
            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result)
            {
                resetLocks();
                if (mode != null && "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName()))
                {
                    captureInProgress = false;
                    tipsManager.setZoomSmoothing(false);
                }
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure failure)
            {
                captureInProgress = false;
                tipsManager.setZoomSmoothing(false);
                resetLocks();
            }

            @Override
            public void onCaptureProcessPrepare()
            {
                // Refreshes the cached shutter drawable and, for a manual exposure, shows its
                // duration as map value / 1E06; for example, a map value of 500000 is shown as
                // 0.5.
                updateShutterDrawable();
                if (optionManager.getExposureTimeConfiguration() != null)
                {
                    String value = optionManager.getExposureTimeConfiguration().getValue();
                    ValueUtil.debugLog("onCaptureProcessPrepare: ", value, "ProFunctionExtension");
                    if (proPhotoDrawable != null && value != null && !"AUTO".equals(value))
                    {
                        proPhotoDrawable.setCurrentExposureTime(exposureTimeMap.get(value) / 1E06F);
                        proPhotoDrawable.show();
                    }
                }
            }
        };
        this.uiTypeListener = new UiTypeDispatcher(this, 1);
        // Default video fps, which selects the 33333 exposure cap until the real fps feature value
        // is read in attach.
        this.zoomValue = "30";

        // Reports the current focus mode to the platform: it maps the three known strings to
        // ProFocusMode and returns null for anything else, including before setAfMode has run.
        this.focusModeExecutor = new ProFunctionExecutor()
        {
            @Override
            public ProFunctionService.ProFocusMode getFocusMode()
            {
                if ("AF-S".equals(focusMode))
                {
                    return ProFunctionService.ProFocusMode.AF_S;
                }
                if ("AF-C".equals(focusMode))
                {
                    return ProFunctionService.ProFocusMode.AF_C;
                }
                if ("MF".equals(focusMode))
                {
                    return ProFunctionService.ProFocusMode.MF;
                }
                return null;
            }
        };
        // The array is cloned so that later writes to the caller's array do not reach
        // meteringManager.setOptions.
        this.optionValues = options.clone();
        this.isVideoFunction = isVideoFunction;
    }

    // Rebuilds the ISO option list for the current video/pro-video state; the raw-mode callback
    // uses it after it reloads the ISO range for the raw lens.
    static void refreshOptionMode(final ProFunctionExtension proFunctionExtension)
    {
        boolean isVideo = proFunctionExtension.isVideoFunction;
        boolean isProVideoMode = ModeUtil.isProVideoMode(proFunctionExtension.mode);
        proFunctionExtension.optionManager.updateIsoOptions(isVideo, isProVideoMode, false);
    }

    // Reads every sensor range that the pro menus need and rebuilds the option data from them;
    // with null characteristics, only the flags and the log are updated.
    private void initCharacteristics(SilentCameraCharacteristics characteristics)
    {
        Byte exposureHintFlag = null;
        // Saved before wbRanges is overwritten, so that the next updateWbRange call receives the
        // range that was in effect before this camera.
        previousWbRanges = wbRanges;
        if (characteristics != null)
        {
            exposureTimeRange = characteristics.get(CameraCapabilityKeys.hwSensorExposureRange);
            meteringRanges = characteristics.get(CameraCapabilityKeys.availbaleMetering);
            awbRanges = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
            wbRanges = characteristics.get(CameraCapabilityKeys.sensorWbRange);
            evStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            // The EV range is computed from the compensation range and step and passed on only
            // when the Optional holds a value, so evRange can stay null and make isAvailable
            // return false.
            ProParameterTables.computeEvRange(characteristics,
                    characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE), evStep).
                    ifPresent(new RangeConsumer(this, 2));
            Log.debug("ProFunctionExtension", "Silent Cam character, exposureTimeRange: " + Arrays.toString(exposureTimeRange)
                    + " meteringRanges: " + Arrays.toString(meteringRanges)
                    + " awbRanges: " + Arrays.toString(awbRanges)
                    + " wbRanges: " + Arrays.toString(wbRanges)
                    + " evRange: " + evRange + " evStep: " + evStep);
            exposureHintFlag = characteristics.get(CameraCapabilityKeys.exposureHintSupported);

            // In pro video mode the menu range keeps the sensor minimum but caps the maximum by
            // fps: with zoomValue "30", [min, 33333]; with "60", [min, 16666].
            int[] resolutionExposureTimeRange = exposureTimeRange;
            if (ModeUtil.isProVideoMode(mode)) {
                resolutionExposureTimeRange = new int[2];
                resolutionExposureTimeRange[0] = exposureTimeRange[0];
                resolutionExposureTimeRange[1] = "30".equals(zoomValue) ? 33333 : 16666;
            }
            meteringManager = optionManager.initProOptionDataByRange(resolutionExposureTimeRange, evRange, meteringRanges, wbRanges, awbRanges);
            exposureHintThreshold = characteristics.get(CameraCapabilityKeys.ignoreFlashTimeLongExposure);
        }
        // A missing key and null characteristics both give flags 0, which makes attach skip the
        // exposure-hint request setup.
        if (exposureHintFlag == null)
        {
            Log.error("ProFunctionExtension", "exposureHintSupported is null");
            meteringManager.setFlags((byte) 0);
        }
        else
        {
            meteringManager.setFlags(exposureHintFlag);
        }
        // Runs even for null characteristics, because applyIsoRange returns early on null.
        applyIsoRange(characteristics);
        if (characteristics == null)
        {
            Log.error("ProFunctionExtension", "character is null");
        }
        else
        {
            // Aperture values are read only when the factory flag is set; otherwise the aperture
            // options keep their current data.
            if (!ProOptionConfigurationFactory.anyCameraSupportsPro)
            {
                Log.info("ProFunctionExtension", "custom va unsupported");
            }
            else
            {
                float[] apertureValue = characteristics.get(CameraCapabilityKeys.actuatorVAVirtualFNumberCapability);
                if (apertureValue != null)
                {
                    Log.debug("ProFunctionExtension", "apertureRange: " + Arrays.toString(apertureValue));
                    optionManager.setColorGains(apertureValue);
                }
                else
                {
                    Log.error("ProFunctionExtension", "variable aperture supported but get ranges fail");
                }
            }
        }
        LogHelper.debugByte("exposureHintSupported: ", exposureHintFlag, "ProFunctionExtension");
    }

    // Reloads the ISO range and the super-high-ISO data from one camera's characteristics. It
    // needs at least two entries (index 0 minimum, index 1 maximum), and with fewer it only logs.
    private void applyIsoRange(SilentCameraCharacteristics characteristics)
    {
        if (characteristics == null)
        {
            return;
        }
        isoRange = characteristics.get(CameraCapabilityKeys.hwSensorIsoRange);
        Log.debug("ProFunctionExtension", "Silent cam character, iso range: " + Arrays.toString(isoRange));
        if (isoRange != null && isoRange.length >= 2)
        {
            StringBuilder stringBuilder = new StringBuilder("iso min value: " + isoRange[0] + " max value: ");
            FeatureConflictUtil.appendAndDebugLog(stringBuilder, isoRange[1], "ProFunctionExtension");
            int[] superHighISOExposureTimeValues = characteristics.get(CameraCapabilityKeys.superHighISOExposureTimeValue);
            ProVideoHighIsoHelper.updateSuperHighIsoValues(characteristics, meteringManager.getMode());
            SilentCameraCharacteristics silentCameraCharacteristics = characteristics;
            Byte supported = silentCameraCharacteristics.get(CameraCapabilityKeys.proModeCustomIsoSupported);
            LogHelper.debugByte("Report ProModeCustomIsoSupported is ", supported, "ProFunctionExtension");
            // Custom ISO counts as supported only for a byte value of exactly 1; a missing key
            // counts as unsupported.
            boolean isCustomIsoSupported = supported != null && supported.intValue() == 1;
            optionManager.updateSuperIsoMap(isoRange, superHighISOExposureTimeValues, isCustomIsoSupported);
        }
        else
        {
            Log.error("ProFunctionExtension", "iso not supported");
        }
    }

    // Updates minFocusDistance from the lens minimum-focus-distance key; when the key is absent,
    // the old value stays and is logged.
    private void applyMinFocusDistance(SilentCameraCharacteristics characteristics)
    {
        if (characteristics == null)
        {
            return;
        }
        Float minFocusDistanceTemp = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        if (minFocusDistanceTemp != null)
        {
            minFocusDistance = minFocusDistanceTemp;
        }
        androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("Min focus distance: "), minFocusDistance, "ProFunctionExtension");
    }

    // Caches the shutter button once, then refreshes proPhotoDrawable on every call. If the
    // button's current drawable is not a ProPhotoDrawable, the previously cached drawable stays in
    // use.
    private void updateShutterDrawable()
    {
        if (shutterButton == null)
        {
            ImageView important = uiController.getShutterButton();
            if (important instanceof ShutterButton)
            {
                shutterButton = (ShutterButton) important;
            }
        }

        if (shutterButton == null)
        {
            return;
        }

        Drawable drawable = shutterButton.getDrawable();
        if (drawable instanceof ProPhotoDrawable)
        {
            proPhotoDrawable = (ProPhotoDrawable) (drawable);
        }
    }

    /**
     * if exposure time is longer than threshold, flash should keep off
     *
     * @return true if supported and exposure time is longer than threshold; otherwise, return false.
     */
    private boolean isExposureOverThreshold()
    {
        if (exposureHintThreshold == null)
        {
            return false;
        }
        MenuConfiguration exposureConfiguration = optionManager.getExposureTimeConfiguration();
        if (exposureConfiguration != null)
        {
            String value = exposureConfiguration.getValue();
            // For example, with a threshold of 1000000, a menu entry that maps to 2000000 returns
            // true, and AUTO returns false.
            if (!"AUTO".equals(value) && exposureTimeMap.get(value) > exposureHintThreshold)
            {
                return true;
            }
        }
        return false;
    }

    // Forwards only when the platform's ProFunctionService also implements StateCallback, as
    // checked in init.
    private void notifyFocusMode(ProFunctionService.ProFocusMode mode)
    {
        ProFunctionService.StateCallback callback = stateCallback;
        if (callback != null)
        {
            callback.onFocusModeChanged(mode);
        }
    }

    // Keeps a manual time-lapse interval and a manual exposure time compatible. Nothing happens
    // when either is AUTO.
    private void resolveIntervalConflict(String intervalValue, UpdateParameterType type)
    {
        if (uiService == null)
        {
            Log.error("ProFunctionExtension", "uiservice is null");
            return;
        }

        MenuConfiguration exposureValueConfiguration = optionManager.getExposureTimeConfiguration();
        String exposureValue = exposureValueConfiguration.getValue();

        // Exposure time and interval can be auto, no need update.
        if ("AUTO".equals(exposureValue) || "AUTO".equals(intervalValue))
        {
            Log.debug("ProFunctionExtension", "Exposure time or interval is auto, no conflict return.");
            return;
        }

        // Get integer interval value.
        Integer intervalValueInteger = FeatureValue.getIntervalValueMap().get(intervalValue);
        // The conflict test is whether exposure time is at least interval * 1000000 / 30 in
        // integer arithmetic; for example, interval 2 gives 66666, so an exposure entry mapping to
        // 100000 conflicts while one mapping to 50000 does not.
        boolean exposureTimeIsSmaller = (intervalValueInteger * 1000 * 1000 / 30)
                <= exposureTimeMap.get(exposureValue);
        if (exposureTimeIsSmaller)
        {
            Log.debug("ProFunctionExtension", String.format(Locale.ENGLISH,
                    "Conflict solve, interval value %s conflict with exposure time %s", intervalValue, exposureValue));
            // After a user exposure change the interval gives way; after an interval change or in
            // the DEFAULT state, the exposure time goes to AUTO.
            if (type == UpdateParameterType.EXPOSURE_TIME)
            {
                uiService.setFeatureValue(FeatureId.TIME_LAPSE_INTERVAL, "AUTO");
                Log.debug("ProFunctionExtension", "Force set interval value auto");
            }
            else
            {
                exposureValueConfiguration.changeValue("AUTO");
                // Makes the exposureTimeValueChanged that this changeValue triggers keep
                // updateType unchanged.
                exposureChangedByUser = false;
                Log.debug("ProFunctionExtension", "Force set exposure time value auto");
            }
        }
    }

    // Clears the AE, AF and AWB lock flags and requests, then the lock state in the menus; the AF
    // part does nothing unless the focus mode is "AF-C".
    private void resetLocks()
    {
        setAeLock(false);
        setAfLock(false);
        setAwbLock(false);
        optionManager.unlockAllLocks();
    }

    // Re-applies the fps-dependent exposure-time limit in pro video mode. fps "auto" disables the
    // menu and forces AUTO. Otherwise the menu is enabled, its range is capped, and the current
    // value is kept if it is within the cap.
    private void updateVideoExposureTimeConfiguration()
    {
        Log.debug("ProFunctionExtension", "Update pro video exposure time configuration.");
        if (optionManager == null)
        {
            Log.debug("ProFunctionExtension", "Pro option manager is null.");
            return;
        }

        MenuConfiguration exposureTimeConfiguration = optionManager.getExposureTimeConfiguration();
        if (exposureTimeConfiguration == null)
        {
            Log.error("ProFunctionExtension", "Exposure time option configuration is null.");
            return;
        }

        if ("auto".equals(zoomValue))
        {
            exposureTimeConfiguration.setEnable(false, true);
        }
        else
        {
            exposureTimeConfiguration.setEnable(true, false);
        }

        if (exposureTimeRange == null)
        {
            Log.error("ProFunctionExtension", "Exposure time range is null.");
            return;
        }

        int maxExposureTime = "30".equals(zoomValue) ? 33333 : 16666;
        int[] realExposureTimeRange = {exposureTimeRange[0], maxExposureTime};

        optionManager.updateExposureTimeRange(context, realExposureTimeRange);

        String currentExposureValue = exposureTimeConfiguration.getValue();
        int currentExposureTimeValue = "AUTO".equals(currentExposureValue)
                ? 0 : exposureTimeMap.get(currentExposureValue);
        // For example, at fps "60" the cap is 16666, so an entry that maps to 33333 exceeds it and
        // is reset to AUTO; AUTO counts as 0 and never exceeds the cap.
        boolean currentValueExceedRangeUpper = currentExposureTimeValue > maxExposureTime;
        if (currentValueExceedRangeUpper || "auto".equals(zoomValue))
        {
            Log.debug("ProFunctionExtension", "Current exposure time exceeds range bounds, reset to auto.");
            exposureTimeConfiguration.changeValue("AUTO");
        }
        else
        {
            // Re-applies the unchanged value after the range update so the menu and the request
            // reflect it again.
            exposureTimeConfiguration.changeValue(currentExposureValue);
        }
        exposureTimeConfiguration.update();
    }

    // Static setter; the value applies to every instance's zoom-ratio handling.
    public static void setZoomLocked(boolean zoomLocked)
    {
        ProFunctionExtension.zoomLocked = zoomLocked;
    }

    // Returns the shutter drawable to a zero exposure time; it does nothing until both the button
    // and the drawable have been cached.
    public static void resetExposureDrawable(ProFunctionExtension proFunctionExtension)
    {
        if (proFunctionExtension.shutterButton == null || proFunctionExtension.proPhotoDrawable == null)
        {
            return;
        }
        proFunctionExtension.proPhotoDrawable.setCurrentExposureTime(0F);
    }

    // Passes a UI-type change to the tips layout and to each option configuration; it returns
    // early until initTipConfiguration has created the tips view.
    public static void applyUiType(ProFunctionExtension proFunctionExtension, UiType uiType)
    {
        if (proFunctionExtension.proModeTipsView == null)
        {
            return;
        }
        proFunctionExtension.proModeTipsView.adjustLayoutForUiType(uiType);
        proFunctionExtension.getConfiguration().getOptionConfigurations().stream().forEach(
                new OptionConfigDispatcher(uiType, 0));
    }

    // Shows the exposure indicator and, for a manual value, starts the shutter drawable at map
    // value / 1E06; for a null or AUTO value, only the indicator's visibility changes.
    public static void updateExposureView(ProFunctionExtension proFunctionExtension, String exposureValue)
    {
        if (proFunctionExtension.optionManager.getExposureTimeConfiguration() == null)
        {
            return;
        }
        if (proFunctionExtension.exposureIndicatorView == null)
        {
            return;
        }
        proFunctionExtension.exposureIndicatorView.setVisibility(View.VISIBLE);
        proFunctionExtension.updateShutterDrawable();

        if (proFunctionExtension.proPhotoDrawable != null)
        {
            if (exposureValue != null && !"AUTO".equals(exposureValue))
            {
                float currentExposureTime = exposureTimeMap.get(exposureValue) / 1E06F;
                proFunctionExtension.proPhotoDrawable.setCurrentExposureTime(currentExposureTime);
                proFunctionExtension.proPhotoDrawable.start();
            }
        }
    }

    // A null fps or an unchanged one is ignored; for example, going from "30" to "60" stores "60"
    // and lowers the exposure cap to 16666.
    public static void onFpsChanged(ProFunctionExtension proFunctionExtension, String fps)
    {
        if (fps != null)
        {
            if (!fps.equals(proFunctionExtension.zoomValue))
            {
                Log.debug("ProFunctionExtension", "Video fps value changed, last value: "
                        + proFunctionExtension.zoomValue + ", new value: " + fps);
                proFunctionExtension.zoomValue = fps;
                proFunctionExtension.updateVideoExposureTimeConfiguration();
            }
        }
    }

    public static void setEvRange(ProFunctionExtension proFunctionExtension, Range range)
    {
        proFunctionExtension.evRange = range;
    }

    // Adds the tips manager's capture callback to the preview flow; it does nothing before a mode
    // is attached.
    public static void addPreviewCaptureCallback(ProFunctionExtension proFunctionExtension)
    {
        if (proFunctionExtension.mode != null) {
            HwCaptureCallback callback = proFunctionExtension.tipsManager.getCaptureCallback();
            proFunctionExtension.mode.getPreviewFlow().addCaptureCallback(callback);
        }
    }

    // A change that comes from the mode marks INTERVAL; a change from elsewhere keeps the previous
    // updateType, and that value decides the outcome of the conflict check.
    public static void onIntervalChanged(ProFunctionExtension proFunctionExtension, String value, boolean fromMode)
    {
        if (fromMode)
        {
            proFunctionExtension.updateType = UpdateParameterType.INTERVAL;
        }

        proFunctionExtension.meteringManager.setMode(value);
        proFunctionExtension.resolveIntervalConflict(value, proFunctionExtension.updateType);
    }

    // Lets modeController register its capture handlers on the current mode.
    public static void refreshModeState(ProFunctionExtension proFunctionExtension)
    {
        proFunctionExtension.modeController.registerCaptureHandlers(proFunctionExtension.mode);
    }

    // Applies a fresh set of characteristics while the function is already set up. The
    // AE-without-AF setting, ISO options, current ISO, aperture request and exposure range are all
    // refreshed. The focus distance is re-read only when the platform supports it.
    public static void onCharacteristicsReady(ProFunctionExtension proFunctionExtension, SilentCameraCharacteristics silentCameraCharacteristics)
    {
        boolean isMfMode = !CameraUtil.isCameraAutoFocusSupported(silentCameraCharacteristics);
        proFunctionExtension.optionManager.setAeWithoutAf(isMfMode);
        proFunctionExtension.initCharacteristics(silentCameraCharacteristics);
        if (FeatureSupport.isFocusDistanceSupported())
        {
            proFunctionExtension.applyMinFocusDistance(silentCameraCharacteristics);
        }
        boolean isVideoFunction = proFunctionExtension.isVideoFunction;
        boolean isProVideoMode = ModeUtil.isProVideoMode(proFunctionExtension.mode);
        ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = proFunctionExtension.optionManager;
        proOptionConfigurationFactory2.updateIsoOptions(isVideoFunction, isProVideoMode, false);
        // Re-sends the ISO value already selected, so that it is applied against the newly loaded
        // range.
        proOptionConfigurationFactory2.setIsoValue(proOptionConfigurationFactory2.getIsoConfiguration().getValue(), false);
        MenuConfiguration apertureConfiguration = proOptionConfigurationFactory2.getApertureConfiguration();
        if (apertureConfiguration != null)
        {
            String value = apertureConfiguration.getValue();
            ProOptionConfigurationFactory.applyApertureRequest(proFunctionExtension.mode, value);
        }
        proOptionConfigurationFactory2.refreshExposureTimeRange(proFunctionExtension.context);
        if (proFunctionExtension.wbRanges == null)
        {
            Log.error("ProFunctionExtension", "wbRange is null");
        }
        else
        {
            proOptionConfigurationFactory2.updateWbRange(proFunctionExtension.previousWbRanges);
            proFunctionExtension.previousWbRanges = proFunctionExtension.wbRanges;
        }
    }

    // Tracks which physical camera produces the preview. A new ID reloads that camera's
    // characteristics on the mode-switch thread. This is skipped while raw is open, because the
    // raw callback chooses the lens from zoom instead.
    static void processPhysicalCameraId(ProFunctionExtension proFunctionExtension, TotalCaptureResult totalCaptureResult)
    {
        Byte currentPhysicalCameraId = CameraUtil.getPreviewCameraPhysicalId(totalCaptureResult);
        Mode mode = proFunctionExtension.mode;
        if (currentPhysicalCameraId != null && currentPhysicalCameraId != proFunctionExtension.physicalCameraId
                && mode != null && !ModeUtil.isRawOpened(mode.getModeName()))
        {
            SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(String.valueOf(currentPhysicalCameraId));
            if (characteristics != null)
            {
                Log.debug("ProFunctionExtension", "processPhysicalId " + proFunctionExtension.physicalCameraId + " => "
                        + currentPhysicalCameraId);
                HandlerThreadUtil.runOnModeSwitchThread(new ViewDispatchRunnable2(3, proFunctionExtension, characteristics));
                // The ID is stored only when characteristics were found, so a camera without
                // characteristics is looked up again on the next preview result.
                proFunctionExtension.physicalCameraId = currentPhysicalCameraId;
            }
        }
    }

    /**
     * Finishes an AF change that was deferred during a capture: shows its remark and clears the
     * pending value.
     */
    void runPendingActions()
    {
        optionManager.setAfRemark(pendingAfValue);
        pendingAfValue = "null";
    }

    @Override // com.huawei.camera2.function.pro.ProFunctionListener
    public void afValueChanged(String value)
    {
        ValueUtil.debugLog("af,onOptionChanged:", value, "ProFunctionExtension");
        // While deferral is active, only the latest value survives, because each call overwrites
        // pendingAfValue.
        if (afValueDeferred) {
            pendingAfValue = value;
        } else {
            optionManager.setAfRemark(value);
            setAfMode(value, false);
        }
    }

    @Override
    public void attach(@NonNull Mode calledMode)
    {
        // Cleared before super.attach so that detach state is already false during the base
        // attach.
        isDetach = false;
        super.attach(calledMode);
        boolean isVideoFunction = this.isVideoFunction;
        boolean isProVideoMode = ModeUtil.isProVideoMode(calledMode);
        ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = this.optionManager;
        // Rebuilds the ISO options for this mode; the refresh from characteristics passes false
        // for the last argument, and this call passes true.
        proOptionConfigurationFactory2.updateIsoOptions(isVideoFunction, isProVideoMode, true);
        if (proOptionConfigurationFactory2.getApertureConfiguration() != null)
        {
            proOptionConfigurationFactory2.updateApertureOptions();
        }
        if (wbRanges == null)
        {
            Log.error("ProFunctionExtension", "wbRange is null");
        }
        else
        {
            proOptionConfigurationFactory2.updateWbRange(previousWbRanges);
            previousWbRanges = wbRanges;
        }
        Log.debug("ProFunctionExtension", "ProFunctionExtension attach");
        // Makes focusModeExecutor answer the platform's ProFunctionService queries until detach
        // unbinds it.
        this.platformService.bindExecutor(ProFunctionService.class, this.focusModeExecutor);
        this.modeSwitchService = this.platformService.getService(ModeSwitchService.class);
        if (this.modeSwitchService != null)
        {
            this.modeSwitchService.addModeSwitchCallback(this.modeSwitchCallback);
        }
        this.rawService = this.platformService.getService(RawService.class);
        if (this.rawService != null)
        {
            this.rawService.addStateCallback(this.rawModeChangedCallback);
        }

        this.flashService = this.platformService.getService(FlashService.class);
        if (this.flashService != null)
        {
            this.flashService.addStateCallback(this.flashModeChangedCallback);
        }

        // Runnables such as initTask and updateAeRunnable run on the HandlerThreadUtil looper, not
        // on the UI thread.
        this.handler = new Handler(HandlerThreadUtil.getLooper());
        this.bus.register(this);
        this.bus.register(this.modeController);
        this.physicalCameraId = -1;
        calledMode.getPreviewFlow().addCaptureCallback(this.previewCaptureCallback);
        this.proCaptureCallback = new ProFunctionCaptureCallback(this);
        calledMode.getCaptureFlow().addCaptureCallback(this.proCaptureCallback);
        // Only flag value 1 turns on exposure-hint mode: it is written to both flows, pushed to
        // preview with capture(null), the tip view is hidden on the UI thread, and initTask is
        // posted.
        byte exposureHintFlag = this.meteringManager.getFlags();
        if (exposureHintFlag == (byte) 1)
        {
            // set camera api about exposure hint mode
            ArrayList<?> supportedCameraIds = ProOptionConfigurationFactory.proSupportedCameraIds;
            calledMode.getPreviewFlow().setParameter(CaptureMetadataKeys.exposureHintMode, (byte) 1);
            calledMode.getCaptureFlow().setParameter(CaptureMetadataKeys.exposureHintMode, (byte) 1);

            calledMode.getPreviewFlow().capture(null);

            ActivityUtil.runOnUiThread((Activity) context, () -> ProExposureTip.hideTipView(tipsManager));
            handler.post(initTask);
        }
        else
        {
            Log.debug("ProFunctionExtension", "exposure hint supported: false");
        }

        // Pushes every stored option value to the new mode, then focus-state tracking and ISO from
        // the UI, and the aperture value when that menu exists.
        this.optionManager.refreshAllValues();
        this.modeController.addFocusStateCallback(this.focusService);
        this.optionManager.refreshIsoFromUi();
        if (this.optionManager.getApertureConfiguration() != null)
        {
            this.optionManager.applyApertureValue();
        }

        this.handler.post(this.updateAeRunnable);
        calledMode.getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
        this.modeController.applyTimeLapseInterval(this.uiService, this.captureParamRunnable, calledMode);

        // Every attach starts with no locks, no capture in progress and no zoom smoothing,
        // whatever state the previous mode left behind.
        resetLocks();
        captureInProgress = false;
        tipsManager.setZoomSmoothing(false);
        ImageView shutterButton = uiController.getShutterButton();
        if (shutterButton instanceof ShutterButton)
        {
            this.shutterButton = (ShutterButton) shutterButton;
        }
        this.tipsManager.registerActionCallback(this.userActionService);
        if (uiService != null)
        {
            // In pro video mode, reads the current fps, registering fpsValueCallback for later
            // changes, and applies the matching exposure cap at once.
            if (ModeUtil.isProVideoMode(calledMode))
            {
                zoomValue = uiService.getFeatureValue(FeatureId.VIDEO_FPS, fpsValueCallback);
                updateVideoExposureTimeConfiguration();
            }
            uiService.addViewIn(tipView, Location.TIP_AREA);
            uiService.addUiTypeCallback(uiTypeListener);
        }
    }

    @Override
    public void destroy()
    {
        // Besides the base cleanup, drops every option configuration and clears initParamsReady,
        // so the next preAttach does not build configurations before prepareFunctionUi reloads
        // option data.
        super.destroy();
        this.optionManager.clearConfigurations();
        this.initParamsReady = false;
    }

    @Override
    public void detach()
    {
        // Undoes attach. The bus is unregistered first so that no event handler runs while
        // callbacks are being removed. handler and exposureIndicatorView are dereferenced without
        // checks, so attach and prepareFunctionUi must have run first.
        Log.debug("ProFunctionExtension", "detach");
        isDetach = true;
        this.bus.unregister(this);
        this.bus.unregister(this.modeController);
        Mode mode = this.mode;
        if (mode != null)
        {
            mode.getPreviewFlow().removeCaptureCallback(this.previewCaptureCallback);
            mode.getCaptureFlow().removeCaptureCallback(this.proCaptureCallback);
            mode.getCaptureFlow().removeCaptureProcessCallback(this.captureProcessCallback);
        }

        this.modeController.removeFocusStateCallback(this.focusService);

        this.handler.removeCallbacks(this.updateAeRunnable);
        this.handler.removeCallbacks(initTask);
        // Removes every pending callback and message on the handler, including anything else
        // posted to it.
        this.handler.removeCallbacksAndMessages(null);
        this.modeController.removeTimeLapseListener(this.uiService, this.mode);

        // Returns focus to Auto and metering to touch point so the next mode does not inherit pro
        // settings.
        this.focusService.setFocusMode(FocusService.FocusMode.Auto,
                FocusService.ExitType.MANUAL_SET, null);
        this.meteringService.setMeteringMode(
                MeteringService.MeteringMode.TOUCH_POINT);

        resetLocks();
        this.exposureIndicatorView.setVisibility(View.GONE);

        if (modeSwitchService != null)
        {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }

        if (rawService != null)
        {
            rawService.removeStateCallback(rawModeChangedCallback);
        }

        if (flashService != null)
        {
            flashService.removeStateCallback(flashModeChangedCallback);
        }

        platformService.unbindExecutor(ProFunctionService.class);
        tipsManager.unregisterActionCallback(userActionService, context);
        exposureChangedByUser = true;
        uiService.removeViewIn(tipView, Location.TIP_AREA);
        uiService.removeUiTypeCallback(uiTypeListener);
        // Base detach runs last, after the UI views and callbacks tied to uiService are removed.
        super.detach();
    }

    @Override
    public void exposureTimeValueChanged(String value)
    {
        ValueUtil.debugLog("exposureTime,onOptionChanged:", value, "ProFunctionExtension");
        // Any exposure change releases the AE lock before the new time is applied, then the remark
        // and the ISO-related EV are refreshed.
        optionManager.unlockAeLock();
        setExposureTime(value);
        optionManager.setExposureRemarkIfNotAuto(value);
        optionManager.updateEvForIso(false);
        // A change that resolveIntervalConflict caused does not overwrite updateType; the flag is
        // reset right after, so the next change counts as a user change again.
        if (exposureChangedByUser)
        {
            updateType = UpdateParameterType.EXPOSURE_TIME;
        }
        exposureChangedByUser = true;
        if ("com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName()))
        {
            // In time-lapse pro mode, the interval stored in meteringManager is checked against
            // the new exposure time.
            resolveIntervalConflict(meteringManager.getPrimaryItem(), updateType);
        }
        if (uiService == null)
        {
            Log.error("ProFunctionExtension", "uiService is null");
            return;
        }
        String flashValue = uiService.getFeatureValue(FeatureId.FLASH, null);
        // A manual exposure time beyond the hint threshold turns the flash off if it was "on".
        if (isExposureOverThreshold() && "on".equals(flashValue))
        {
            uiService.setFeatureValue(FeatureId.FLASH, "off");
        }

    }

    @Override
    public void focusValueChanged(String works)
    {
        try
        {
            Log.debug("ProFunctionExtension", "mf value: " + works);
            // The text is parsed as a float and truncated, so "12.7" becomes 12; a distance is
            // sent only when the whole-number value changes.
            int focusValue = (int) Float.parseFloat(works);
            if (focusValue != this.manualFocusValue)
            {
                this.manualFocusValue = focusValue;
                float distanceValue = (1.0F - focusValue / 1000.0F) * minFocusDistance;
                Log.debug("ProFunctionExtension", "af,manual value changed:" + distanceValue);
                this.focusService.setFocusDistance(distanceValue);
            }
        }
        catch (NumberFormatException e)
        {
            // A value that does not parse is logged, and the focus distance is left unchanged.
            ExceptionLog.appendNumberError(e, new StringBuilder(" float parse exception "), "ProFunctionExtension");
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment environment)
    {
        super.init(environment);
        Log.debug("ProFunctionExtension", "ProFunctionExtension init");
        // Services are looked up once here; attach, detach and the lock and focus methods use them
        // without a null check except where shown.
        this.focusService = this.platformService.getService(FocusService.class);
        this.meteringService = this.platformService.getService(MeteringService.class);
        ProFunctionService proService = this.platformService.getService(ProFunctionService.class);
        // The state callback and the action callback are kept only when the service object also
        // implements those interfaces; otherwise they stay null.
        if (proService instanceof ProFunctionService.StateCallback)
        {
            this.stateCallback = (ProFunctionService.StateCallback) proService;
        }
        this.zoomService = this.platformService.getService(ZoomService.class);
        this.opticalZoomSwitchService = this.platformService.getService(OpticalZoomSwitchService.class);
        UserActionService userActionService = this.platformService.getService(UserActionService.class);
        if (userActionService instanceof UserActionService.ActionCallback)
        {
            this.actionCallback = (UserActionService.ActionCallback) userActionService;
        }
        this.userActionService = userActionService;
        this.tipsPlatformService = this.platformService.getService(TipsPlatformService.class);
        this.modeController.init(this.optionManager, this);
    }

    // Returns the existing configuration if there is one, or null while the factory's
    // configurations are not all ready, so callers must allow for null. Context and option values
    // are set on meteringManager before the configurations are created.
    @Override
    protected OptionConfiguration initOptionConfiguration()
    {
        if (this.optionConfiguration != null)
        {
            Log.debug("ProFunctionExtension", "initOptionConfiguration already inited");
            return this.optionConfiguration;
        }
        ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = this.optionManager;
        if (!proOptionConfigurationFactory2.isAllConfigurationsReady())
        {
            Log.warn("ProFunctionExtension", "initOptionConfiguration : option config is null");
            return null;
        }
        this.meteringManager.setContext(this.context);
        this.meteringManager.setOptions(this.optionValues);
        return proOptionConfigurationFactory2.createOptionConfigurations();
    }

    // Inflates the tips view, binds it to the resource model and loads the title values as hints;
    // prepareFunctionUi skips it for the two black-and-white functions.
    @Override
    protected TipConfiguration initTipConfiguration()
    {
        proModeTipsView = (ProModeTipsView) View.inflate(this.context, R.layout.pro_mode_tips, null);
        String[] tipsValueArray = this.meteringManager.getTitle().getValues();
        UiModelManager.getInstance(this.context).bindModel(proModeTipsView, HwResourceExtModel.class);

        proModeTipsView.setHints(tipsValueArray);
        return getBaseTipConfigurationBuilder().tipHint(proModeTipsView);
    }

    // Requires all six ranges that onCameraOpened stored to be non-null, plus a
    // professionalModeSupported byte of exactly 1 read from the characteristics passed in.
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics ch)
    {
        Byte isProSupported = ch.get(CameraCapabilityKeys.professionalModeSupported);
        boolean isHasCharacter = isoRange == null || exposureTimeRange == null || meteringRanges == null;
        boolean isHasFf = evRange == null || awbRanges == null || wbRanges == null;
        return !isHasCharacter && !isHasFf && isProSupported != null && isProSupported.byteValue() == 1;
    }

    // In time-lapse pro mode, a back press during capture ends the capture state and reaches
    // super. In other modes, captureInProgress consumes the key.
    @Override
    public boolean onBackPressed()
    {
        if (mode != null
                && "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName())
                && captureInProgress)
        {
            captureInProgress = false;
            tipsManager.setZoomSmoothing(false);
            resetLocks();
        }

        if (captureInProgress)
        {
            return true;
        }
        return super.onBackPressed();
    }

    // Loads ranges and the minimum focus distance for the opened camera, then marks AE without AF
    // when the camera has no autofocus.
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics)
    {
        super.onCameraOpened(characteristics);
        Log.debug("ProFunctionExtension", "onCameraOpened");
        Log log = Log.begin("ProFunctionExtension", "initCapability");
        initCharacteristics(characteristics);
        applyMinFocusDistance(characteristics);
        log.end();
        boolean isMfMode = !CameraUtil.isCameraAutoFocusSupported(characteristics);
        this.optionManager.setAeWithoutAf(isMfMode);
    }

    // Entering separate metering releases every menu lock. Leaving it re-applies the manual AF
    // state and the stored metering value.
    @Override
    public void onEnterMeteringSeparate(boolean enter)
    {
        ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = this.optionManager;
        if (enter)
        {
            proOptionConfigurationFactory2.unlockAllLocks();
        }
        else
        {
            String description = this.meteringManager.getDescription();
            proOptionConfigurationFactory2.applyAfManual(focusMode, description);
            setMeteringSensorValue(description);
        }
    }

    @Override
    public void onEnterPostCapture()
    {
        this.captureInProgress = false;
        this.tipsManager.setZoomSmoothing(false);
    }

    // Records the lock states and the exposure condition as string parameters on the capture, then
    // prepares the UI for the kind of capture.
    @Override
    public void onEnterPreCapture(@NonNull CaptureParameter parameter)
    {
        Mode realMode = this.mode;
        int exposureState = this.tipsManager.getExposureState();
        parameter.addParameter("autoExposureLock", String.valueOf(this.autoExposureLock));
        parameter.addParameter("autoWhiteBalanceLock", String.valueOf(this.autoWhiteBalanceLock));
        parameter.addParameter("continuousFocusLock", String.valueOf(this.continuousFocusLock));
        parameter.addParameter("exposureCondition", String.valueOf(exposureState));

        // Video flows only turn on zoom smoothing. Photo flows dispatch one main-thread task for
        // AUTO exposure, and another that carries the exposure value for manual exposure, which
        // also marks the capture as in progress.
        boolean videoFlow = realMode != null && realMode.getCaptureFlow() instanceof VideoFlow;
        if (videoFlow)
        {
            this.tipsManager.setZoomSmoothing(true);
        }
        else
        {
            MenuConfiguration exposureConfiguration = optionManager.getExposureTimeConfiguration();
            String exposureValue = exposureConfiguration.getValue();
            if ("AUTO".equals(exposureValue))
            {
                HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, 4));
            }
            else
            {
                this.captureInProgress = true;
                HandlerThreadUtil.runOnMainThread(new DispatchRunnable2(1, this, exposureValue));
            }
        }
        // Time-lapse pro mode also enables zoom smoothing and hides the tip view, for both flow
        // kinds.
        if (realMode != null && "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(realMode.getModeName()))
        {
            tipsManager.setZoomSmoothing(true);
            ActivityUtil.runOnUiThread((Activity) context, () -> ProExposureTip.hideTipView(tipsManager));
        }
    }


    @Override
    public void onManualFocusDistanceChanged(float manualFocusDistance)
    {
        if ("MF".equals(focusMode))
        {
            // The inverse of the slider mapping in focusValueChanged; for example, distance 7.5
            // with a minimum of 10 gives (1 - 0.75) * 1000 = 250.
            this.manualFocusValue = (int) ((1.0F - manualFocusDistance / minFocusDistance) * 1000.0F);
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("on focus distance changed: " + manualFocusDistance + " => "), manualFocusValue, "ProFunctionExtension");
            this.optionManager.setAfMfValue(manualFocusValue);
        }
    }

    // Sticky, so the last orientation is delivered as soon as the bus registers this object in
    // attach.
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged)
    {
        int changedOrientation = orientationChanged.getOrientationChanged();
        if (changedOrientation == -1)
        {
            return;
        }
        this.orientation = orientationChanged.getOrientationChanged();
        FeatureConflictUtil.appendAndDebugLog(new StringBuilder("currentOrientation = "), this.orientation, "ProFunctionExtension");
        // In ALT_FOLD, the orientation is stored but the tips view layout is not changed.
        if (this.uiService.getUiType() == UiType.ALT_FOLD)
        {
            return;
        }
        ProModeTipsView proModeTipsView = this.proModeTipsView;
        if (proModeTipsView != null)
        {
            proModeTipsView.setCurrentOrientation(this.orientation);
            this.proModeTipsView.setMenuListViewWidth(this.uiService.getUiType(), false);
        }
    }

    // Enables or disables the aperture menu according to whether the camera behind the new zoom
    // ratio supports pro.
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged zoomRatioChanged)
    {
        float zoomRatio = zoomRatioChanged.getRatio();
        int zoomMode = ZoomCapabilityManager.getZoomModeByRatio(zoomRatio);
        String cameraId = GlobalCameraManager.getInstance().getCameraIdByType(zoomMode);
        if (zoomLocked)
        {
            return;
        }
        if (cameraId != null)
        {
            MenuConfiguration isoConfiguration = this.optionManager.getApertureConfiguration();
            if (isoConfiguration != null && !zoomLocked)
            {
                // Enabling is silent; disabling also shows a toast. When the state already
                // matches, it returns without calling update.
                if (ProOptionConfigurationFactory.isProSupportedCamera(cameraId) && !isoConfiguration.isEnabled())
                {
                    isoConfiguration.setEnable(true, false);
                }
                else if (!ProOptionConfigurationFactory.isProSupportedCamera(cameraId) && isoConfiguration.isEnabled())
                {
                    showTips(R.string.pro_param_unlockable, "pro_param_unlockable");
                    isoConfiguration.setEnable(false, true);
                }
                else
                {
                    Log.pass();
                    return;
                }
                isoConfiguration.update();
            }
        }
    }

    // Creates the default option configurations for the mode. The final configuration is built
    // only after prepareFunctionUi has loaded the option data. After that, the persisted ISO and
    // aperture values are applied to the mode.
    @Override
    public void preAttach(@NonNull Mode calledMode)
    {
        super.preAttach(calledMode);
        Log log = Log.begin("ProFunctionExtension", "initOptionConfigurationUsedInPreAttach");
        if (this.optionConfiguration != null)
        {
            Log.debug("LiteOS_Cam ProFunctionExtension", " UsedInPreAttach already inited");
        }
        else
        {
            ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = this.optionManager;
            proOptionConfigurationFactory2.setupDependencies(this, this.menuConfigurationService, this.mode, this, this.uiService);
            proOptionConfigurationFactory2.setNamePrefix(this.functionConfiguration.getName());
            proOptionConfigurationFactory2.createDefaultConfigurations();
            RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("isInitParams:"), this.initParamsReady, "ProFunctionExtension");
            // Option configurations, and the reset of their values, can only come after
            // prepareFunctionUi has loaded the option data.
            if (this.initParamsReady)
            {
                proOptionConfigurationFactory2.resetToDefault();
                this.optionConfiguration = initOptionConfiguration();
            }
        }
        log.end();
        this.optionManager.setIsoValue(this.optionManager.getIsoConfiguration().getPersistedValue(), true);
        MenuConfiguration apertureConfiguration = this.optionManager.getApertureConfiguration();
        if (apertureConfiguration != null)
        {
            ProOptionConfigurationFactory.applyApertureRequest(calledMode, apertureConfiguration.getPersistedValue());
        }
    }

    @Override
    public void prepareFunctionUi()
    {
        super.prepareFunctionUi();
        this.tipView = this.tipsManager.createTipView(this.context, this.actionCallback, this.uiService, this);
        this.exposureIndicatorView = new ImageView(this.context);
        // The indicator starts hidden and centered, and updateExposureView makes it visible.
        this.exposureIndicatorView.setImageDrawable(new ZoomRingDrawable(this.context, this.pluginContext, this.zoomService));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        exposureIndicatorView.setLayoutParams(layoutParams);
        exposureIndicatorView.setVisibility(View.GONE);
        Context context = this.context;
        PluginContext pluginContext = this.pluginContext;
        boolean isProVideoMode = ModeUtil.isProVideoMode(mode);
        boolean isVideoFunction = this.isVideoFunction;
        this.optionManager.initOptionsData(context, pluginContext, isProVideoMode, isVideoFunction);
        // Set before initOptionConfiguration, which follows, so that later preAttach calls also
        // build configurations.
        this.initParamsReady = true;
        if (!"pro_whiteblack_photo_extension".equals(functionConfiguration.getName())
                && !"pro_whiteblack_video_extension".equals(functionConfiguration.getName()))
        {
            this.tipConfiguration = initTipConfiguration();
        }
        this.optionConfiguration = initOptionConfiguration();
    }

    @Override
    public void resetAllParameter()
    {
        // Locks are cleared first, then the menus are reset to their defaults. The first title
        // value becomes the metering value, exposure goes to AUTO, focus to AF-C, and EV to "0".
        resetLocks();
        String[] titleValues = meteringManager.getTitle().getValues();
        optionManager.resetToDefault();
        // The first title value must parse as a byte, because setMeteringSensorValue passes it to
        // Byte.parseByte.
        setMeteringSensorValue(titleValues[0]);
        setExposureTime("AUTO");
        setAfMode("AF-C", false);
        ProOptionConfigurationFactory.applyEvRequest(this.mode, "0");
    }

    // Only values that are not already AUTO get changeValue, so a menu already at AUTO sees no
    // change call.
    @Override
    public void resetIsoAndExposureTime()
    {
        Log.debug("ProFunctionExtension", "resetIsoAndExposureTime");
        MenuConfiguration exposureConfiguration = optionManager.getExposureTimeConfiguration();
        if (exposureConfiguration != null)
        {
            if (!"AUTO".equals(exposureConfiguration.getValue()))
            {
                exposureConfiguration.changeValue("AUTO");
            }
        }

        MenuConfiguration isoConfiguration = optionManager.getIsoConfiguration();
        if (isoConfiguration != null)
        {
            if (!"AUTO".equals(isoConfiguration.getValue()))
            {
                isoConfiguration.changeValue("AUTO");
            }
        }
    }

    // The flag is recorded even with no mode, so onEnterPreCapture still reports it; the request
    // goes to both flows, and capture(null) applies it to preview at once.
    @Override
    public void setAeLock(boolean isLocked)
    {
        this.autoExposureLock = isLocked;
        Mode realMode = this.mode;
        // set camera api about ae lock
        ArrayList<?> supportedCameraIds = ProOptionConfigurationFactory.proSupportedCameraIds;

        if (realMode != null)
        {
            realMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, isLocked);
            realMode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_LOCK, isLocked);
            realMode.getPreviewFlow().capture(null);
        }
    }

    // Acts only in "AF-C". Enabling holds focus in MF at the last distance seen in preview, until
    // a touch or capture releases it, and then unlocks the AF menu on the UI thread.
    @Override
    public void setAfLock(boolean enable)
    {
        if (!"AF-C".equals(focusMode))
        {
            return;
        }
        if (enable)
        {
            focusService.setFocusMode(FocusService.FocusMode.MF, FocusService.ExitType.TOUCH_OR_CAPTURE,
                    new FocusService.OnExitListener()
                    {
                        @Override
                        public void onExit()
                        {
                            ActivityUtil.runOnUiThread((Activity) context, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    optionManager.unlockAfLock();
                                }
                            });
                        }
                    });
            focusService.setFocusDistance(lensFocusDistance);
        }
        else
        {
            // Disabling restores AF_C when the focus service is not in MF or a lock was active;
            // continuousFocusLock is updated afterwards so that this check still sees the old
            // value.
            if (modeController.getFocusMode() != FocusService.FocusMode.MF || continuousFocusLock)
            {
                focusService.setFocusMode(FocusService.FocusMode.AF_C, FocusService.ExitType.MANUAL_SET, null);
            }
        }
        continuousFocusLock = enable;
    }

    // Writes the focus mode as byte 1 (AF-S), 2 (AF-C) or 3 (MF) to both flows and pushes it to
    // preview, then sets the focus service and notifies listeners.
    @Override
    public void setAfMode(String afMode, boolean isKeyboardNoInput)
    {
        if (this.mode == null || TextUtils.isEmpty(afMode))
        {
            return;
        }
        // set camera api about focus mode
        ArrayList<?> supportedCameraIds = ProOptionConfigurationFactory.proSupportedCameraIds;
        if ("AF-S".equals(afMode))
        {
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 1);
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 1);
            this.mode.getPreviewFlow().capture(null);
        }
        else if ("AF-C".equals(afMode))
        {
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 2);
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 2);
            this.mode.getPreviewFlow().capture(null);
        }
        else if ("MF".equals(afMode))
        {
            this.mode.getCaptureFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 3);
            this.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.professionalFocusMode, (byte) 3);
            this.mode.getPreviewFlow().capture(null);
        }
        else
        {
            Log.debug("ProOptionConfigurationFactory", "setAfMode: Ignore this case.");
        }
        // Stored even for an unrecognised string, which then leaves setAfLock inactive and makes
        // focusModeExecutor report null.
        this.focusMode = afMode;
        Log.debug("ProFunctionExtension", "pro setAfMode value: " + afMode);
        ProFunctionService.ProFocusMode focusMode;
        switch (afMode)
        {
            case "AF-S":
                this.focusService.setFocusMode(FocusService.FocusMode.AF_S, FocusService.ExitType.MANUAL_SET, null);
                focusMode = ProFunctionService.ProFocusMode.AF_S;
                break;
            case "AF-C":
                this.focusService.setFocusMode(FocusService.FocusMode.AF_C, FocusService.ExitType.MANUAL_SET, null);
                focusMode = ProFunctionService.ProFocusMode.AF_C;
                break;
            case "MF":
                // MF notifies before it switches and returns early; with isKeyboardNoInput the
                // distance goes to 0, the far end of the slider mapping.
                notifyFocusMode(ProFunctionService.ProFocusMode.MF);
                this.focusService.setFocusMode(FocusService.FocusMode.MF, FocusService.ExitType.MANUAL_SET, null);

                if (isKeyboardNoInput)
                {
                    this.focusService.setFocusDistance(0F);
                }
                return;
            default:
                Log.debug("ProFunctionExtension", "setAfMode: Ignore this case.");
                return;
        }
        notifyFocusMode(focusMode);
    }

    // Same pattern as setAeLock: the flag is stored even without a mode, and the request goes to
    // both flows and is pushed to preview.
    @Override
    public void setAwbLock(boolean isLocked)
    {
        this.autoWhiteBalanceLock = isLocked;
        Mode realMode = this.mode;
        if (realMode == null)
        {
            return;
        }
        // set camera api about awb lock
        realMode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AWB_LOCK, isLocked);
        realMode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AWB_LOCK, isLocked);
        realMode.getPreviewFlow().capture(null);
    }

    @Override
    public void setExposureTime(String exposureTime)
    {
        if (this.mode == null)
        {
            return;
        }
        // The request uses the argument, but the drawable below shows the menu's current value;
        // after resetAllParameter the two agree, because the menu was reset first.
        ProOptionConfigurationFactory.applyExposureTimeRequest(this.mode, exposureTime);
        updateShutterDrawable();
        ProOptionConfigurationFactory2 proOptionConfigurationFactory2 = this.optionManager;
        if (proOptionConfigurationFactory2.getExposureTimeConfiguration() != null)
        {
            String value = proOptionConfigurationFactory2.getExposureTimeConfiguration().getValue();
            if (proPhotoDrawable == null)
            {
                return;
            }
            float exposureSeconds = 0.0f;
            if (!"AUTO".equals(value))
            {
                // For a manual exposure where the flash conflicts with manual AE, the flash is
                // restored to its default as a persisted one-time conflict caused by the
                // exposure-time feature.
                if (FlashUtil.isFlashConflictOnManualAdjustAe())
                {
                    this.uiService.setConflictParam(FeatureId.FLASH, ((new ConflictParam()).restoreDefault().persist().setOneTime()),
                            FeatureId.PRO_EXPOSURE_TIME);
                }
                // For example, a map value of 250000 shows as 0.25; AUTO shows as 0.
                exposureSeconds = exposureTimeMap.get(value) / 1E06F;
            }
            proPhotoDrawable.setCurrentExposureTime(exposureSeconds);
        }
    }

    /**
     * This method is used to send metering mode to the Mode.
     * @param value
     *            value
     */
    @Override
    public void setMeteringSensorValue(String value)
    {
        // The description is stored before parsing, so a value that is not a byte is kept there
        // and then Byte.parseByte throws NumberFormatException.
        if (this.mode == null || this.meteringManager == null)
        {
            return;
        }
        this.meteringManager.setDescription(value);
        byte mode = Byte.parseByte(value);
        androidx.fragment.app.IntLog.debugInt("meteringRequest realMeteringValue: ", mode, "ProFunctionExtension");

        // set camera api to set metering mode
        ProOptionConfigurationFactory.applyByteRequest(this.mode, mode);

        // notify the metering mode to UI
        meteringService.setMeteringMode(mode == 2 ?
                MeteringService.MeteringMode.CENTER : MeteringService.MeteringMode.TOUCH_POINT);
    }

    @Override
    public void showTips(int textStringId, String logValue)
    {
        // Shows the string as a 3000-duration toast; it does nothing when the tips service is
        // missing.
        if (this.tipsPlatformService != null)
        {
            this.tipsPlatformService.showToast(this.context.getResources().getString(textStringId), logValue, 3000);
        }
    }

    /** Refreshes the ISO range of the preview camera after the video resolution changed. */
    @Override
    public void updateIsoOnVideoResolution(String videoFps)
    {
        // The title is updated in every mode, and the ISO range only in pro video mode.
        meteringManager.setTitle(videoFps);
        if (!ModeUtil.isProVideoMode(mode))
        {
            return;
        }
        // Looks up the camera stored in physicalCameraId, which is "-1" until a preview result
        // reports one; applyIsoRange ignores null characteristics, and the ISO menu is refreshed
        // on the main thread.
        SilentCameraCharacteristics characteristic = HwCameraAdapterWrap.getCameraAbility().getCameraCharacteristics(String.valueOf(physicalCameraId));
        applyIsoRange(characteristic);
        HandlerThreadUtil.runOnMainThread(new ModuleDispatchTask(optionManager, 10));
    }
}
