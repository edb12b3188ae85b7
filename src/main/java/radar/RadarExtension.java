/*
 * Attaches to camera modes as a function plugin and turns capture, burst, recording, focus,
 * mode-switch and camera-switch events into performance and fault radar reports. init registers
 * the platform-wide callbacks. attach adds the callback set that matches the mode's capture flow
 * type and runs the characteristics check on the first attach that qualifies. Timeouts are posted
 * on a main-looper Handler and removed when the matching start, end, abort or failure callback
 * arrives, so only a stalled operation fires its report. The focus timeout depends on two flags
 * guarded by lock, so it is armed only while a focus and a capture prepare overlap.
 */
package radar;

import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mivovia.material.HwCameraAdapterWrap;

import com.huawei.camera.controller.LogHelper;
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
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.CameraPerformanceRadar;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2.utils.radar.CameraBusinessMonitor;
import com.huawei.camera2.utils.radar.CameraBusinessRadar;
import com.huawei.camera2.utils.radar.CaptureNoResponseReasonMap;

public final class RadarExtension extends FunctionBase {
    /**
     * Static and so shared by every instance; it wraps a burst in start and end performance
     * reports and is added only to BurstFlowImpl flows.
     */
    private static final Mode.CaptureFlow.CaptureCountStatisticsCallback CAPTURE_COUNT_STATISTICS_CALLBACK = new Mode.CaptureFlow.CaptureCountStatisticsCallback() {
        @Override
        public final void onCaptureCountProbeStarted() {
            CameraPerformanceRadar.reportBurstCaptureStart();
        }

        @Override
        public final void onCaptureCountProbeCompleted() {
            CameraPerformanceRadar.reportBurstCaptureEnd();
        }
    };
    private static final String TAG = "radarExtension";
    /**
     * Static recording callback: prepare opens the start-recording latency, started closes it and
     * opens the recording span, and completed closes that span.
     */
    private static final Mode.CaptureFlow.CaptureProcessCallback VIDEO_RECORDING_PROCESS_CALLBACK = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessPrepare() {
            CameraPerformanceRadar.reportStartRecordingBegin();
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType type) {
            super.onCaptureProcessStarted(type);
            Log.debug(RadarExtension.TAG, "video recording begin");
            CameraPerformanceRadar.reportVideoRecordingStart();
            CameraPerformanceRadar.reportStartRecordingEnd();
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            Log.debug(RadarExtension.TAG, "video recording end");
            CameraPerformanceRadar.reportVideoRecordingEnd();
        }
    };
    /**
     * Records the new mode name for later performance reports; only the begin event is used, and
     * end does nothing.
     */
    private static ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public final void onSwitchModeBegin(@NonNull String oldModeName, @Nullable String oldModeReason, @NonNull String newModeName, @Nullable String newModeReason) {
            CameraPerformanceRadar.setCaptureModeName(newModeName);
        }

        @Override
        public final void onSwitchModeEnd() {
        }
    };
    private static CameraSwitchService.CameraSwitchCallback cameraSwitchCallback = new CameraSwitchService.CameraSwitchCallback() {
        @Override
        public final void onCameraSwitchBegin(String cameraId) {
            CameraPerformanceRadar.reportSwitchCameraStart(cameraId);
        }

        @Override
        public final void onCameraSwitchEnd(String cameraId) {
            CameraPerformanceRadar.reportSwitchCameraEnd(cameraId);
        }
    };
    // Set while a touch focus started with the BTD flag is pending its end report.
    private static boolean tafActive;
    /**
     * Arms a 20000 ms burst timeout at start; any completed, failed or aborted event in
     * burstCaptureCallback removes it.
     */
    private final CameraCaptureProcessCallback burstProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType type) {
            super.onCaptureProcessStarted(type);
            Log.debug(RadarExtension.TAG, "burst capture begin");
            RadarExtension.this.handler.postDelayed(RadarExtension.this.burstTimeoutCallback, 20000);
        }
    };
    /**
     * Every callback here removes the burst timeout, and only an aborted sequence also sends an
     * abort report to both the monitor and the radar.
     */
    private final HwCaptureCallback burstCaptureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            Log.debug(RadarExtension.TAG, "burst capture onCaptureSequenceAborted");
            RadarExtension.this.handler.removeCallbacks(RadarExtension.this.burstTimeoutCallback);
            CameraBusinessMonitor.reportCaptureNoResponseEvent(CaptureNoResponseReasonMap.getReportFailReason("SS2010"), "burst capture aborted");
            CameraBusinessRadar.saveRadarWithLog("100", "1108", "SS2010", 65, "burst capture aborted");
        }

        @Override
        public final void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session, int sequenceId, long frameNumber) {
            super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            Log.debug(RadarExtension.TAG, "burst capture onCaptureSequenceCompleted");
            RadarExtension.this.handler.removeCallbacks(RadarExtension.this.burstTimeoutCallback);
        }

        @Override
        public final void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            Log.debug(RadarExtension.TAG, "burst capture onCaptureFailed");
            RadarExtension.this.handler.removeCallbacks(RadarExtension.this.burstTimeoutCallback);
        }

        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            Log.debug(RadarExtension.TAG, "burst capture onCaptureCompleted");
            RadarExtension.this.handler.removeCallbacks(RadarExtension.this.burstTimeoutCallback);
        }
    };
    /**
     * Only abort is handled here; normal completion and failures come through
     * captureProcessCallback, which removes the same capture timeout.
     */
    private final HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            super.onCaptureSequenceAborted(session, sequenceId);
            RadarExtension.this.handler.removeCallbacks(RadarExtension.this.captureTimeoutCallback);
            CameraBusinessMonitor.reportCaptureNoResponseEvent(CaptureNoResponseReasonMap.getReportFailReason("SS2010"), "capture aborted");
            CameraBusinessRadar.saveRadarWithLog("100", "1108", "SS2010", 65, "capture aborted");
        }
    };
    private final CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessPrepare() {
            Log.debug(RadarExtension.TAG, "RadarExtension onCaptureProcessPrepare");
            // Holding lock keeps captureBusy and focusing in step with enterFocusMode; if a focus
            // is already running when the capture prepares, the 10000 ms focus timeout is armed
            // here, because enterFocusMode will not run again for that focus.
            synchronized (RadarExtension.this.lock) {
                RadarExtension.this.captureBusy = true;
                if (RadarExtension.this.focusing) {
                    RadarExtension.this.handler.postDelayed(RadarExtension.this.focusTimeoutCallback, 10000);
                }
            }
        }

        @Override
        public final void onCaptureProcessPrepareFailed() {
            RadarExtension.this.onCaptureProcessPrepareFailed();
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType type) {
            super.onCaptureProcessStarted(type);
            Log.debug(RadarExtension.TAG, "capture begin");
            CameraPerformanceRadar.reportCaptureStart();
            // The capture has started, so focus no longer holds it up: the busy flag is cleared
            // and any pending focus timeout is cancelled before the 20000 ms capture timeout is
            // armed.
            synchronized (RadarExtension.this.lock) {
                RadarExtension.this.captureBusy = false;
                RadarExtension.this.handler.removeCallbacks(RadarExtension.this.focusTimeoutCallback);
            }
            RadarExtension.this.handler.postDelayed(RadarExtension.this.captureTimeoutCallback, 20000);
        }

        @Override
        public final void onCaptureProcessCanceled() {
            Log.debug(RadarExtension.TAG, "RadarExtension onCaptureProcessCanceled");
            // Cancel clears busy but leaves focusing alone, so a focus that is still running arms
            // no timeout until another prepare sets captureBusy.
            synchronized (RadarExtension.this.lock) {
                RadarExtension.this.captureBusy = false;
                RadarExtension.this.handler.removeCallbacks(RadarExtension.this.focusTimeoutCallback);
            }
        }

        @Override
        public final void onCaptureProcessFailed(com.huawei.camera2.api.plugin.core.CaptureFailure failure) {
            RadarExtension.this.processCaptureProcessFailed(failure);
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            super.onCaptureProcessCompleted(parameter, result);
            Log.debug(RadarExtension.TAG, "capture end");
            CameraPerformanceRadar.reportCaptureEnd();
            // Disarms the timeout armed in onCaptureProcessStarted, so a capture that finishes in
            // time sends no timeout report.
            RadarExtension.this.handler.removeCallbacks(RadarExtension.this.captureTimeoutCallback);
        }
    };
    /**
     * Stays null unless the first qualifying attach finds a camera service with characteristics.
     */
    private CameraCharacteristicsExceptionDetector exceptionDetector;
    private FocusService focusService;
    /**
     * True from a focus start or metering-separate entry until the focused or cancelled callback;
     * guarded by lock.
     */
    private boolean focusing = false;
    private FocusService.FocusStateCallback focusStateCallback = new FocusService.FocusStateCallback() {
        @Override
        public final void onFocusModeChanged(FocusService.FocusMode mode) {
        }

        @Override
        public final void onEnterMeteringSeparate(boolean hasScanBefore) {
            Log.debug(RadarExtension.TAG, "touch focus onEnterMeteringSeparate");
            RadarExtension.this.enterFocusMode();
        }

        @Override
        public final void onStart(Point afBias, boolean isBTD) {
            Log.debug(RadarExtension.TAG, "touch focus begin");
            if (isBTD) {
                // The flag is static, so a BTD start seen through any instance decides whether the
                // next successful focus reports a touch-focus end.
                RadarExtension.tafActive = true;
                CameraPerformanceRadar.reportTafStart();
            }
            RadarExtension.this.enterFocusMode();
        }

        @Override
        public final boolean onFocused(boolean success, boolean isLocked) {
            Log.debug(RadarExtension.TAG, "touch focus end");
            // Only a successful focus closes the touch-focus span; a failed one leaves tafActive
            // set until a later success.
            if (RadarExtension.tafActive && success) {
                RadarExtension.tafActive = false;
                CameraPerformanceRadar.reportTafEnd();
            }
            RadarExtension.this.exitFocusMode();
            return false;
        }

        @Override
        public final void onUnLocked() {
        }

        @Override
        public final void onManualFocusDistanceChanged(float focusDistance) {
        }

        @Override
        public final void onCancelled() {
            Log.debug(RadarExtension.TAG, "touch focus onCancelled");
            RadarExtension.this.exitFocusMode();
        }
    };
    /**
     * Main-looper handler, so every timeout report runs on the main thread; removeCallbacks has to
     * use this same instance to cancel what it posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private StorageService storageService;
    private CameraSwitchService cameraSwitchService;
    /**
     * Each timeout has its own callback object, so removing one never cancels another.
     */
    private CameraBusinessRadar.TimeoutRadarCallback captureTimeoutCallback = new CameraBusinessRadar.TimeoutRadarCallback("103", "1107", "SS2011", "Capture time too long!");
    private CameraBusinessRadar.TimeoutRadarCallback burstTimeoutCallback = new CameraBusinessRadar.TimeoutRadarCallback("103", "1107", "SS2011", "Burst time too long!");
    private CameraBusinessRadar.TimeoutRadarCallback focusTimeoutCallback = new CameraBusinessRadar.TimeoutRadarCallback("103", "1108", "SS2003", "Focus time too long!");
    private ModeSwitchService modeSwitchService = null;
    /**
     * True from capture prepare until the capture starts or is cancelled; a focus that begins in
     * that window arms the focus timeout.
     */
    private boolean captureBusy = false;
    /**
     * Held per instance, so the characteristics check runs on at most one attach of this object.
     */
    private boolean firstTimeDetect = true;

    public RadarExtension(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        // Without a capture flow, no capture callbacks are added and the characteristics check is
        // skipped as well.
        if (captureFlow == null) {
            return;
        }
        // The first matching type wins, so a flow gets at most one callback set, and other flow
        // types get none.
        if (captureFlow instanceof Recorder) {
            Log.info(TAG, "add VIDEO_RECORDING_PROCESS_CALLBACK");
            captureFlow.addCaptureProcessCallback(VIDEO_RECORDING_PROCESS_CALLBACK);
        } else if (captureFlow instanceof BurstFlowImpl) {
            Log.info(TAG, "add burstCaptureProcessCallback");
            captureFlow.addCaptureCountStatisticsCallback(CAPTURE_COUNT_STATISTICS_CALLBACK);
            captureFlow.addCaptureCallback(this.burstCaptureCallback);
            captureFlow.addCaptureProcessCallback(this.burstProcessCallback);
        } else if (captureFlow instanceof CaptureFlowImpl) {
            Log.info(TAG, "add captureProcessCallback");
            captureFlow.addCaptureProcessCallback(this.captureProcessCallback);
            captureFlow.addCaptureCallback(this.captureCallback);
        } else {
            Log.pass();
        }
        // Runs when the service is absent or empty, or when the current camera is not the front
        // one, and only until the first such attach. Example: a first attach on the front camera
        // skips this and leaves the flag set, so a later rear-camera attach still runs the check.
        if ((this.cameraService == null || this.cameraService == EmptyCameraService.getInstance() || CameraUtil.getCurrentCameraType(this.cameraService.getCameraCharacteristics()) != ConstantValue.CAMERA_FRONT_ID) && this.firstTimeDetect) {
            LogHelper.appendAndLog(new StringBuilder("isFirstTimeDetectException: "), this.firstTimeDetect, TAG);
            this.firstTimeDetect = false;
            // With no service or no characteristics, exceptionDetector stays null and nothing is
            // checked, but firstTimeDetect is already cleared, so later attaches do not retry.
            if (!(this.cameraService == null || this.cameraService.getCameraCharacteristics() == null)) {
                this.exceptionDetector = new CameraCharacteristicsExceptionDetector(this.cameraService.getCameraCharacteristics());
            }
            if (this.exceptionDetector != null) {
                this.exceptionDetector.detectException();
            }
        }
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        Log.debug(TAG, "RadarExtension init");
        // Each service is optional; a missing one only leaves its callback unregistered.
        PlatformService platformService = cameraEnvironment.get(PlatformService.class);
        this.modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (this.modeSwitchService != null) {
            Log.debug(TAG, " getModeChangedService !");
            this.modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        this.focusService = platformService.getService(FocusService.class);
        if (this.focusService != null) {
            Log.debug(TAG, "FocusService addStageCallback");
            this.focusService.addStateCallback(this.focusStateCallback);
        }
        this.cameraSwitchService = platformService.getService(CameraSwitchService.class);
        if (this.cameraSwitchService != null) {
            Log.debug(TAG, "CameraSwitchService addCameraSwitchCallback");
            this.cameraSwitchService.addCameraSwitchCallback(cameraSwitchCallback);
        }
        this.storageService = platformService.getService(StorageService.class);
        // The NoClassDefFoundError catch means a missing monitor class does not stop init.
        try {
            CameraBusinessMonitor.setStorageService(this.storageService);
        } catch (NoClassDefFoundError e) {
            Log.debug(TAG, "CameraBusinessMonitor NoClassDefFoundError");
        }
    }

    @Override
    public final void detach() {
        Log.info(TAG, "detached ");
        // The focus timeout is removed under lock to keep order with the focus and capture
        // callbacks that post it; the other two timeouts are removed directly.
        synchronized (this.lock) {
            this.handler.removeCallbacks(this.focusTimeoutCallback);
        }
        this.handler.removeCallbacks(this.captureTimeoutCallback);
        this.handler.removeCallbacks(this.burstTimeoutCallback);
        super.detach();
    }

    @Override
    public final void destroy() {
        super.destroy();
    }

    /**
     * Only the change from not focusing to focusing acts, so repeated start or metering events
     * post the timeout at most once, and only while a capture waits in prepare.
     */
    private void enterFocusMode() {
        synchronized (this.lock) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("enterFocusMode. isOnFocusing:");
            stringBuilder.append(this.focusing);
            Log.debug(TAG, stringBuilder.toString());
            if (!this.focusing) {
                this.focusing = true;
                if (this.captureBusy) {
                    Log.debug(TAG, "focus on start to post timeout handle");
                    this.handler.postDelayed(this.focusTimeoutCallback, 10000);
                }
            }
        }
    }

    /**
     * Mirrors enterFocusMode: only a running focus is ended, and the timeout is removed only when
     * a capture is pending, the only case in which one could have been posted.
     */
    private void exitFocusMode() {
        synchronized (this.lock) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("exitFocusMode. isOnFocusing:");
            stringBuilder.append(this.focusing);
            Log.debug(TAG, stringBuilder.toString());
            if (this.focusing) {
                this.focusing = false;
                if (this.captureBusy) {
                    this.handler.removeCallbacks(this.focusTimeoutCallback);
                }
            }
        }
    }

    /**
     * Reports only when the available snapshot count is zero or negative; other prepare failures
     * are not reported here.
     */
    void onCaptureProcessPrepareFailed() {
        Log.debug(TAG, "RadarExtension onCaptureProcessPrepareFailed");
        if (HwCameraAdapterWrap.getCameraAbility().getAvailableSnapshotNum() <= 0) {
            CameraBusinessMonitor.reportCaptureNoResponseEvent(CaptureNoResponseReasonMap.getReportFailReason("SS2004"), "capture prepare failed, available snapshot number error");
            CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2004", 65, "capture prepare failed");
        }
    }

    /**
     * Disarms the capture timeout first, so a failure is not also reported as a timeout. A null
     * failure reports code SS2007 and reason 10 is ignored. Any other reason is reported as SS2009
     * with its number in the text, so reason 3 gives "camera device capture capture failed (3).".
     */
    void processCaptureProcessFailed(com.huawei.camera2.api.plugin.core.CaptureFailure failure) {
        this.handler.removeCallbacks(this.captureTimeoutCallback);
        StringBuilder stringBuilder;
        if (failure == null) {
            CameraBusinessMonitor.reportCaptureNoResponseEvent(CaptureNoResponseReasonMap.getReportFailReason("SS2007"), "capture capture call failed");
            CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2007", 65, "capture capture call failed.");
        } else if (failure.getReason() != 10) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("camera device capture capture failed (");
            stringBuilder.append(failure.getReason());
            stringBuilder.append(").");
            CameraBusinessMonitor.reportCaptureNoResponseEvent(CaptureNoResponseReasonMap.getReportFailReason("SS2009"), stringBuilder.toString());
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("camera device capture capture failed (");
            stringBuilder2.append(failure.getReason());
            stringBuilder2.append(").");
            CameraBusinessRadar.saveRadarWithLog("103", "1108", "SS2009", 65, stringBuilder2.toString());
        } else {
            stringBuilder = new StringBuilder();
            stringBuilder.append("processCaptureProcessFailed: Ignore this case.");
            Log.debug(TAG, stringBuilder.toString());
        }
    }
}
