/*
 * Watches the camera's capture, burst, focus, video recording, mode switch and camera switch
 * events, and turns them into timing reports and failure reports. `init` registers listeners with
 * the platform's mode switch, focus and camera switch services. `attach` picks a set of callbacks
 * for the mode's capture flow by its concrete type. Timeouts are `Runnable` callbacks posted on a
 * main-looper `Handler` when an operation starts. Each is removed when the matching completion,
 * failure or abort arrives, and all are removed in `detach`. The two focus flags are shared
 * between the focus and capture callbacks under `lock`.
 */
package com.huawei.camera2.function.radar;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.EmptyCameraService;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.CameraSwitchService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.camera2.utils.radar.CaptureNoResponseReasonMap;

/**
 * Extension for Radar Function
 */
public class RadarExtension extends FunctionBase {
    private static final String TAG = "radarExtension";
    /**
     * Guards `isCapturePreHandleing`, `isOnFocusing` and the posting or removal of
     * `focusTimeoutCb`, so the focus and capture callbacks see both flags consistently.
     */
    private final Object lock = new Object();

    /**
     * Created at most once per instance, during the first `attach` that reaches detection with
     * non-null camera characteristics.
     */
    private CameraCharacteristicsExceptionDetector mCameraCharacteristicsExceptionDetector;

    /**
     * Used only for burst flows; it arms the burst timeout when the burst starts, and
     * `burstSessionCallback` disarms it.
     */
    private final CameraCaptureProcessCallback burstCaptureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            super.onCaptureProcessStarted(eventType);
            Log.debug(TAG, "burst capture begin");
            // 20000 ms, so `burstTimeoutCb` runs only if no completed, failed or aborted callback
            // removes it within 20 seconds.
            radarHandler.postDelayed(burstTimeoutCb, 20000L);
        }
    };

    /**
     * Any single completed, failed, aborted or sequence-completed event cancels the burst timer.
     * The first frame result is therefore enough to stop the timeout for the whole burst.
     */
    private final HwCaptureCallback burstSessionCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Log.debug(TAG, "burst capture onCaptureCompleted");
            radarHandler.removeCallbacks(burstTimeoutCb);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
            @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.debug(TAG, "burst capture onCaptureFailed");
            radarHandler.removeCallbacks(burstTimeoutCb);
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            Log.debug(TAG, "burst capture onCaptureSequenceAborted");
            radarHandler.removeCallbacks(burstTimeoutCb);
            // An aborted sequence is reported twice: once as a no-response event with the mapped
            // reason, and once through the radar log with the same code.
            String failReason = com.huawei.camera2.utils.radar.CaptureNoResponseReasonMap
                .getReportFailReason("SS2010");
            CameraBusinessMonitor.reportCaptureNoResponseEvent(failReason, "burst capture aborted");
            CameraBusinessRadar.saveRadarWithLog("100", "1108", "SS2010", 65,
                "burst capture aborted");
        }

        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId,
            long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            Log.debug(TAG, "burst capture onCaptureSequenceCompleted");
            radarHandler.removeCallbacks(burstTimeoutCb);
        }
    };

    /**
     * Paired with `captureProcessCallback` for single-capture flows; only a sequence abort is
     * handled here, and it cancels the capture timeout before reporting.
     */
    private final HwCaptureCallback captureSessionCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            radarHandler.removeCallbacks(captureTimeoutCb);
            String failReason = com.huawei.camera2.utils.radar.CaptureNoResponseReasonMap
                .getReportFailReason("SS2010");
            CameraBusinessMonitor.reportCaptureNoResponseEvent(failReason, "capture aborted");
            CameraBusinessRadar.saveRadarWithLog("100", "1108", "SS2010", 65,
                "capture aborted");
        }
    };

    /**
     * Tracks one capture end to end. Prepare marks the pre-capture phase, start arms the 20 s
     * capture timeout, and completion, failure or abort disarm it. Prepare-failure and cancel
     * paths go to the helpers or just reset focus state.
     */
    private final CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            Log.debug(TAG, "capture end");
            CameraPerformanceRadar.reportCaptureEnd();
            radarHandler.removeCallbacks(captureTimeoutCb);
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType eventType) {
            super.onCaptureProcessStarted(eventType);
            Log.debug(TAG, "capture begin");
            CameraPerformanceRadar.reportCaptureStart();

            // Once the capture really starts the pre-capture phase is over, so the focus timeout
            // no longer applies. It is removed under the lock so `exitFocusMode` cannot act on a
            // stale flag.
            synchronized (lock) {
                isCapturePreHandleing = false;
                radarHandler.removeCallbacks(focusTimeoutCb);
            }
            // Posted outside the lock since it does not touch the shared flags; it is cancelled by
            // completion, failure or a sequence abort.
            radarHandler.postDelayed(captureTimeoutCb, 20000L);
        }

        @Override
        public void onCaptureProcessFailed(com.huawei.camera2.api.plugin.core.CaptureFailure aFailure) {
            // Failure handling, including the reason filter, lives in
            // `processCaptureProcessFailed`.
            processCaptureProcessFailed(aFailure);
        }

        @Override
        public void onCaptureProcessPrepareFailed() {
            // Reports only when the available snapshot count is zero or less; see the helper.
            processCaptureProcessPrepareFailedNoParameter();
        }

        @Override
        public void onCaptureProcessCanceled() {
            Log.debug(TAG, "RadarExtension onCaptureProcessCanceled");
            // Cancelling resets the pre-capture flag and drops any pending focus timeout.
            // `captureTimeoutCb` is not touched here.
            synchronized (lock) {
                isCapturePreHandleing = false;
                radarHandler.removeCallbacks(focusTimeoutCb);
            }
        }

        @Override
        public void onCaptureProcessPrepare() {
            Log.debug(TAG, "RadarExtension onCaptureProcessPrepare");

            // The focus timeout needs both the pre-capture phase and an active focus. Whichever of
            // this method and `enterFocusMode` runs second posts it, so it is armed in either
            // order.
            synchronized (lock) {
                isCapturePreHandleing = true;
                if (isOnFocusing) {
                    radarHandler.postDelayed(focusTimeoutCb, 10000L);
                }
            }
        }
    };

    private StorageService storageService;

    private ModeSwitchService mModeSwitchService = null;

    /**
     * Bound to the main looper, so every timeout callback runs on the UI thread whichever thread
     * posted it.
     */
    private Handler radarHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted for 20 s when a single capture starts. The string arguments are report codes passed
     * through as given.
     */
    private CameraBusinessRadar.TimeoutRadarCallback captureTimeoutCb = new CameraBusinessRadar.TimeoutRadarCallback(
        "103", "1107", "SS2011", "Capture time too long!");
    private CameraBusinessRadar.TimeoutRadarCallback burstTimeoutCb = new CameraBusinessRadar.TimeoutRadarCallback(
        "103", "1107", "SS2011", "Burst time too long!");
    private CameraBusinessRadar.TimeoutRadarCallback focusTimeoutCb = new CameraBusinessRadar.TimeoutRadarCallback(
        "103", "1108", "SS2003", "Focus time too long!");

    /**
     * Static and stateless; it reports burst start and end as the capture count probe begins and
     * completes, and is shared by all instances.
     */
    private static final Mode.CaptureFlow.CaptureCountStatisticsCallback BURST_CAPTURE_COUNT_CALLBACK = new Mode.CaptureFlow.CaptureCountStatisticsCallback() {
        @Override
        public void onCaptureCountProbeCompleted() {
            CameraPerformanceRadar.reportBurstCaptureEnd();
        }

        @Override
        public void onCaptureCountProbeStarted() {
            CameraPerformanceRadar.reportBurstCaptureStart();
        }
    };

    /**
     * True between capture prepare and either capture start or cancel; read together with
     * `isOnFocusing` to decide whether the focus timeout is armed.
     */
    private boolean isCapturePreHandleing = false;
    private boolean isOnFocusing = false;
    private FocusService focusService;
    private CameraSwitchService cameraSwitchService;

    /**
     * Static, so the touch-focus start and end reporting is shared across all instances. It is set
     * only when smart exposure is enabled at focus start.
     */
    private static boolean isTouchFocus = false;
    /**
     * Makes characteristics detection run at most once per instance. It is cleared before the
     * detector is built, so a first attach with null characteristics skips detection for good.
     */
    private boolean isFirstTimeDetectException = true;
    /**
     * Start and metering-separate events enter focus mode; a focused or cancelled event exits it.
     * The other callbacks are ignored.
     */
    private FocusService.FocusStateCallback touchFocusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public void onStart(Point point, boolean isSmartExposureEnabled) {
            Log.debug(TAG, "touch focus begin");
            if (isSmartExposureEnabled) {
                isTouchFocus = true;
                CameraPerformanceRadar.reportTafStart();
            }
            enterFocusMode();
        }

        @Override
        public boolean onFocused(boolean focusResult, boolean focusLocked) {
            Log.debug(TAG, "touch focus end");
            // The end is reported only if a start was reported and focus succeeded. For example,
            // onStart with smart exposure off followed by a successful onFocused reports neither
            // event.
            if (isTouchFocus && focusResult) {
                isTouchFocus = false;
                CameraPerformanceRadar.reportTafEnd();
            }
            exitFocusMode();
            return false;
        }

        @Override
        public void onCancelled() {
            Log.debug(TAG, "touch focus onCancelled");
            exitFocusMode();
        }

        @Override
        public void onUnLocked() {
            // This function is not needed.
        }

        @Override
        public void onEnterMeteringSeparate(boolean enterMeteringSeparate) {
            Log.debug(TAG, "touch focus onEnterMeteringSeparate");
            enterFocusMode();
        }

        @Override
        public void onManualFocusDistanceChanged(float focusDistance) {
            // This function is not needed.
        }

        @Override
        public void onFocusModeChanged(FocusService.FocusMode mode) {
            // This function is not needed.
        }
    };

    /**
     * Idempotent: a second enter while already focusing does nothing, so the 10 s focus timeout is
     * posted at most once per focus session, and only if capture prepare is already in progress.
     */
    private void enterFocusMode() {
        synchronized (lock) {
            Log.debug(TAG, "enterFocusMode. isOnFocusing:" + isOnFocusing);
            if (!isOnFocusing) {
                isOnFocusing = true;
                if (isCapturePreHandleing) {
                    Log.debug(TAG, "focus on start to post timeout handle");
                    radarHandler.postDelayed(focusTimeoutCb, 10000L);
                }
            }
        }
    }

    /**
     * Mirrors `enterFocusMode`. The timeout is removed only when capture prepare is active, which
     * is the only case in which it could have been posted from here or from prepare.
     */
    private void exitFocusMode() {
        synchronized (lock) {
            Log.debug(TAG, "exitFocusMode. isOnFocusing:" + isOnFocusing);
            if (isOnFocusing) {
                isOnFocusing = false;
                if (isCapturePreHandleing) {
                    radarHandler.removeCallbacks(focusTimeoutCb);
                }
            }
        }
    }

    /**
     * Constructor of RadarExtension.
     * @param context the context of application.
     * @param configuration the function configuration.
     */
    public RadarExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * The capture timeout is cancelled first, for all cases including the ignored one, so a
     * reported or ignored failure never also fires the "too long" report.
     */
    private void processCaptureProcessFailed(com.huawei.camera2.api.plugin.core.CaptureFailure aFailure) {
        radarHandler.removeCallbacks(captureTimeoutCb);
        String failReason;
        // A null failure and a failure with any reason other than 10 are reported under different
        // codes. Reason 10 is only logged. For example, a reason of 3 produces a report containing
        // "(3)".
        if (aFailure == null) {
            failReason = CaptureNoResponseReasonMap.getReportFailReason("SS2007");
            CameraBusinessMonitor.reportCaptureNoResponseEvent(failReason, "capture capture call failed");
            CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2007", 65,
                "capture capture call failed.");
        } else if (aFailure.getReason() != 10) {
            failReason = CaptureNoResponseReasonMap.getReportFailReason("SS2009");
            CameraBusinessMonitor.reportCaptureNoResponseEvent(failReason,
                "camera device capture capture failed (" + aFailure.getReason() + ").");
            CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2009", 65,
                "camera device capture capture failed (" + aFailure.getReason() + ").");
        } else {
            Log.debug(TAG, "processCaptureProcessFailed: Ignore this case.");
        }
    }

    /**
     * Runs when capture preparation fails. It asks the camera ability for the available snapshot
     * count and reports only when that count is not positive. Other prepare failures are only
     * logged.
     */
    private void processCaptureProcessPrepareFailedNoParameter() {
        Log.debug(TAG, "RadarExtension onCaptureProcessPrepareFailed");
        if (HwCameraAdapterWrap.getCameraAbility().getAvailableSnapshotNum() <= 0) {
            String failReason = com.huawei.camera2.utils.radar.CaptureNoResponseReasonMap
                .getReportFailReason("SS2004");
            CameraBusinessMonitor.reportCaptureNoResponseEvent(failReason, "capture prepare failed, "
                + "available snapshot number error");
            CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2004", 65,
                "capture prepare failed");
        }
    }
    
    /**
     * Static and shared; it records the target mode name at the start of a switch so later
     * performance reports carry it, and ignores the end of the switch.
     */
    private static ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeEnd() {
        }

        @Override
        public void onSwitchModeBegin(@NonNull String currentMode, @Nullable String currentModeName,
            @NonNull String nextMode, @Nullable String nextModeName) {
            CameraPerformanceRadar.setCaptureModeName(nextMode);
        }
    };

    /**
     * Static and shared; it forwards camera switch begin and end, with the camera id, as a timed
     * performance pair.
     */
    private static CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
        @Override
        public void onCameraSwitchBegin(String cameraId) {
            CameraPerformanceRadar.reportSwitchCameraStart(cameraId);
        }

        @Override
        public void onCameraSwitchEnd(String cameraId) {
            CameraPerformanceRadar.reportSwitchCameraEnd(cameraId);
        }
    };

    /**
     * Chooses callbacks by the capture flow's type, testing Recorder first, then BurstFlowImpl,
     * then CaptureFlowImpl. A flow matching more than one type gets only the first set, and other
     * flow types get none.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow == null) {
            return;
        }

        // Video recording uses only the static start/end reporter; no timeout is armed for
        // recording.
        if (captureFlow instanceof Recorder) {
            Log.info(TAG, "add VIDEO_RECORDING_PROCESS_CALLBACK");
            captureFlow.addCaptureProcessCallback(VIDEO_RECORDING_PROCESS_CALLBACK);
        } else if (captureFlow instanceof BurstFlowImpl) {
            Log.info(TAG, "add burstCaptureProcessCallback");
            captureFlow.addCaptureCountStatisticsCallback(BURST_CAPTURE_COUNT_CALLBACK);
            captureFlow.addCaptureCallback(burstSessionCallback);
            captureFlow.addCaptureProcessCallback(burstCaptureProcessCallback);
        } else if (captureFlow instanceof CaptureFlowImpl) {
            Log.info(TAG, "add captureProcessCallback");
            captureFlow.addCaptureProcessCallback(captureProcessCallback);
            captureFlow.addCaptureCallback(captureSessionCallback);
        } else {
            Log.pass();
        }
        // The front camera check returns before detection, so characteristics detection never runs
        // while a front camera is attached. The empty service placeholder is excluded before its
        // characteristics are read.
        CameraService cameraService = this.cameraService;
        if (cameraService != null && cameraService != EmptyCameraService.getInstance()
            && CameraUtil.getCurrentCameraType(cameraService.getCameraCharacteristics())
            == ConstantValue.CAMERA_FRONT_ID) {
            return;
        }
        // Guarded by the first-attach flag: later attaches, even for another camera, skip
        // detection.
        if (isFirstTimeDetectException) {
            Log.info(TAG, "isFirstTimeDetectException: "+ isFirstTimeDetectException);
            isFirstTimeDetectException = false;
            if (cameraService != null && cameraService.getCameraCharacteristics() != null) {
                this.mCameraCharacteristicsExceptionDetector = new CameraCharacteristicsExceptionDetector(cameraService.getCameraCharacteristics());
            }
            if (mCameraCharacteristicsExceptionDetector != null) {
                this.mCameraCharacteristicsExceptionDetector.detectCaringCameraCharacteristics();
            }
        }
    }

    /**
     * Drops all three pending timeouts, so none can fire after the function is detached from its
     * mode. The focus timeout is removed under the lock like everywhere else it is touched.
     */
    @Override
    public void detach() {
        Log.info(TAG, "detached ");
        synchronized (lock) {
            radarHandler.removeCallbacks(focusTimeoutCb);
        }
        radarHandler.removeCallbacks(captureTimeoutCb);
        radarHandler.removeCallbacks(burstTimeoutCb);

        super.detach();
    }

    /**
     * Assumes the environment provides a `PlatformService`. Each optional service is registered
     * only if present; a missing service just disables that group of reports.
     */
    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        Log.debug(TAG, "RadarExtension init");
        PlatformService platformService = environment.get(PlatformService.class);
        this.mModeSwitchService = platformService.getService(ModeSwitchService.class);
        if (null != this.mModeSwitchService) {
            Log.debug(TAG, " getModeChangedService !");
            this.mModeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        this.focusService = platformService.getService(FocusService.class);
        if (null != this.focusService) {
            Log.debug(TAG, "FocusService addStageCallback");
            focusService.addStateCallback(touchFocusStateCallback);
        }

        this.cameraSwitchService = platformService.getService(CameraSwitchService.class);
        if (null != this.cameraSwitchService) {
            Log.debug(TAG, "CameraSwitchService addCameraSwitchCallback");
            cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }
        // The storage service is handed to the monitor even when it is null.
        this.storageService = platformService.getService(StorageService.class);
        CameraBusinessMonitor.setStorageService(storageService);
    }

    /**
     * Adds nothing to the base teardown.
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Static and shared by every instance; it reports only recording start and completion, with no
     * timeout or failure handling.
     */
    private static final Mode.CaptureFlow.CaptureProcessCallback VIDEO_RECORDING_PROCESS_CALLBACK = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            Log.debug(TAG, "video recording end");
            CameraPerformanceRadar.reportVideoRecordingEnd();
        }

        @Override
        public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            super.onCaptureProcessStarted(userEventType);
            Log.debug(TAG, "video recording begin");
            CameraPerformanceRadar.reportVideoRecordingStart();
        }
    };
}
