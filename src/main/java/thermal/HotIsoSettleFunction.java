/*
 * Watches preview capture results. Once the device reports hot status 1 with an ISO below a
 * configured threshold, it sets the dualSensorMode request key to 0 on both the preview and
 * capture flows, at most once per attach. Results are examined only after a configured number of
 * seconds since resume, and only when the preview size is not among the camera's super-resolution
 * picture sizes or that list is empty. The change runs through checkRunnable on the main-thread
 * handler. While capture is preparing or running, or focus is moving, it is deferred, either by
 * retrying every 500 ms or by setting pendingCheck, which the capture and focus callbacks then
 * flush.
 */
package thermal;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.graphics.Point;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets a capture parameter to 0 when the device is over hot and the ISO value is below the custom threshold.
 */
public final class HotIsoSettleFunction extends FunctionBase {
    /**
     * The expression INITIAL_VALUE != 0 evaluates to false; the boolean fields and several return
     * statements use it as false.
     */
    public static final int INITIAL_VALUE = 0;
    private static final String TAG = "a";
    /**
     * Both thresholds are read once when the class loads, and this class never reads them again.
     */
    private static final int isoThreshold = CustomConfigurationUtil.getCustOverHotIsoThreshold();
    private static final int elapsedThreshold = CustomConfigurationUtil.getCustOverHotElapsedThreshold();

    /**
     * This holds the last hot status seen in a preview result and is kept between results, because
     * a result may lack the key. Only the value 1 triggers the change.
     */
    private int hotStatus = 0;
    /**
     * This holds the last ISO from a preview result. It stays -1 until one arrives, so a hot
     * status of 1 that comes first already passes any threshold of 0 or more.
     */
    private int isoValue = -1;
    private boolean isPreparingCapture = INITIAL_VALUE != 0;
    private boolean isCapturing = INITIAL_VALUE != 0;
    private boolean isFocusing = INITIAL_VALUE != 0;
    /**
     * pendingCheck is set when a trigger arrives during capture or focus. The next capture
     * completion, failure or cancel, or the next focus result, posts checkRunnable and clears it.
     */
    private boolean pendingCheck = INITIAL_VALUE != 0;
    /**
     * adjusted becomes true once the key has been set and blocks repeats until attach resets it.
     */
    private boolean adjusted = INITIAL_VALUE != 0;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is filled by the resolution callback, or read lazily from ResolutionService in
     * handleCaptureResult.
     */
    private Size previewSize;
    /**
     * The list holds Size entries built in onCameraOpened; when it is empty, the size filter is
     * off and every result is checked.
     */
    private ArrayList supportedSizes = new ArrayList<>(10);

    /**
     * The runnable is always posted to a main-looper handler, so doChange runs on the main thread.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public final void run() {
            doChange(HotIsoSettleFunction.this);
        }
    };

    private FocusService.FocusStateCallback focusCallback = new FocusService.FocusStateCallback() {
        @Override
        public final boolean onFocused(boolean z, boolean z2) {
            // Focus has finished, whatever its outcome, so a trigger deferred during focus is
            // flushed; the callback returns false.
            HotIsoSettleFunction.this.isFocusing = HotIsoSettleFunction.INITIAL_VALUE != 0;
            HotIsoSettleFunction.runPendingCheck(HotIsoSettleFunction.this);
            return HotIsoSettleFunction.INITIAL_VALUE != 0;
        }

        @Override
        public final void onStart(Point point, boolean z) {
            // While this flag is true, the change waits.
            HotIsoSettleFunction.this.isFocusing = true;
        }

        @Override
        public final void onUnLocked() {
        }

        @Override
        public final void onCancelled() {
        }

        @Override
        public final void onManualFocusDistanceChanged(float f) {
        }

        @Override
        public final void onFocusModeChanged(FocusService.FocusMode focusMode) {
        }

        @Override
        public final void onEnterMeteringSeparate(boolean z) {
        }
    };

    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public final void onPreChangeResolution(String str, boolean z) {
        }

        @Override
        public final void onPostChangeResolution(String resolution, boolean z) {
            ZoomTypeAdapter.logValue("Current Resolution = ", resolution, HotIsoSettleFunction.TAG);
            HotIsoSettleFunction.this.previewSize = Util.convertStringToSize(resolution);
        }

        @Override
        public final void onRestartFirstPreviewArrived(boolean z) {
        }
    };
    private CameraCaptureProcessCallback captureCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCapturePostProcessCanceled() {
        }

        @Override
        public final void onCapturePostProcessCompleted() {
        }

        @Override
        public final void onCaptureProcessPrepareFailed() {
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // From here until completion or failure, the change is deferred.
            HotIsoSettleFunction.this.isCapturing = true;
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            HotIsoSettleFunction.this.isCapturing = HotIsoSettleFunction.INITIAL_VALUE != 0;
            HotIsoSettleFunction.this.isPreparingCapture = HotIsoSettleFunction.INITIAL_VALUE != 0;
            HotIsoSettleFunction.runPendingCheck(HotIsoSettleFunction.this);
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            HotIsoSettleFunction.this.isCapturing = HotIsoSettleFunction.INITIAL_VALUE != 0;
            HotIsoSettleFunction.this.isPreparingCapture = HotIsoSettleFunction.INITIAL_VALUE != 0;
            HotIsoSettleFunction.runPendingCheck(HotIsoSettleFunction.this);
        }

        @Override
        public final void onCaptureProcessPrepare() {
            // Preparing also blocks the change; it is cleared by completion, failure or cancel.
            HotIsoSettleFunction.this.isPreparingCapture = true;
        }

        @Override
        public final void onCaptureProcessCanceled() {
            // A cancel clears only the preparing flag, not isCapturing.
            HotIsoSettleFunction.this.isPreparingCapture = HotIsoSettleFunction.INITIAL_VALUE != 0;
            HotIsoSettleFunction.runPendingCheck(HotIsoSettleFunction.this);
        }
    };

    public HotIsoSettleFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    /**
     * Removing the runnable before posting it keeps at most one checkRunnable queued; with a delay
     * of 0 it still runs only after the current main-thread message.
     */
    static void runPendingCheck(HotIsoSettleFunction hotIsoSettleFunction) {
        if (hotIsoSettleFunction.pendingCheck) {
            hotIsoSettleFunction.handler.removeCallbacks(hotIsoSettleFunction.checkRunnable);
            hotIsoSettleFunction.handler.postDelayed(hotIsoSettleFunction.checkRunnable, 0);
            hotIsoSettleFunction.pendingCheck = false;
        }
    }

    static void doChange(HotIsoSettleFunction hotIsoSettleFunction) {
        // The busy state is checked again when the runnable runs, because it may have changed
        // since posting. While busy, the runnable reposts itself every 500 ms until capture and
        // focus are idle.
        if (hotIsoSettleFunction.isCapturing || hotIsoSettleFunction.isPreparingCapture || hotIsoSettleFunction.isFocusing) {
            String tag = TAG;
            StringBuilder sb = new StringBuilder();
            sb.append("doChange return because isCapturing : ");
            sb.append(hotIsoSettleFunction.isCapturing);
            sb.append(" isFocusing : ");
            sb.append(hotIsoSettleFunction.isFocusing);
            sb.append(" isPrepareCapture : ");
            sb.append(hotIsoSettleFunction.isPreparingCapture);
            Log.warn(tag, sb.toString());
            hotIsoSettleFunction.handler.removeCallbacks(hotIsoSettleFunction.checkRunnable);
            hotIsoSettleFunction.handler.postDelayed(hotIsoSettleFunction.checkRunnable, 500);
        } else if (!hotIsoSettleFunction.adjusted) {
            CaptureRequest.Key<Byte> key = CaptureMetadataKeys.dualSensorMode;
            // The preview flow gets the parameter followed by capture(null), while the capture
            // flow only stores the parameter.
            hotIsoSettleFunction.mode.getPreviewFlow().setParameter(key, (byte) 0);
            hotIsoSettleFunction.mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "SetParameter key=" + key + " value=0");
            hotIsoSettleFunction.mode.getCaptureFlow().setParameter(key, (byte) 0);
            hotIsoSettleFunction.adjusted = true;
        }
    }

    static void handleCaptureResult(HotIsoSettleFunction hotIsoSettleFunction, CaptureResult captureResult) {
        hotIsoSettleFunction.getClass();
        if (captureResult != null) {
            // The seconds since resume use integer division: with a threshold of 10, a result 9.9
            // s after resume gives 9 and is skipped.
            if ((System.currentTimeMillis() - Util.getResumeTime()) / 1000 >= ((long) elapsedThreshold)) {
                boolean shouldCheck = true;
                if (!hotIsoSettleFunction.supportedSizes.isEmpty()) {
                    // This resolves the size lazily when the resolution callback has not run yet;
                    // a null resolution leaves it null.
                    if (hotIsoSettleFunction.previewSize == null && hotIsoSettleFunction.platformService != null) {
                        String resolution = hotIsoSettleFunction.platformService.getService(ResolutionService.class).getCurrentResolution();
                        if (resolution != null) {
                            hotIsoSettleFunction.previewSize = Util.convertStringToSize(resolution);
                        }
                    }
                    // XOR with true negates the check, so results are used only when the preview
                    // size is not a super-resolution size; a null size is never in the list, so it
                    // is checked.
                    shouldCheck = hotIsoSettleFunction.supportedSizes.contains(hotIsoSettleFunction.previewSize) ^ true;
                }
                if (shouldCheck) {
                    Integer isoValue2 = captureResult.get(CaptureResultKeys.isoValue);
                    // A result without ISO keeps the previous value.
                    if (isoValue2 != null && !(hotIsoSettleFunction.isoValue == isoValue2.intValue())) {
                        hotIsoSettleFunction.isoValue = isoValue2.intValue();
                    }
                    Integer hotStatus2 = null;
                    try {
                        // A key this result does not support raises IllegalArgumentException,
                        // which is logged, and the previous hotStatus is kept.
                        hotStatus2 = captureResult.get(CaptureResultKeys.hotStatus);
                    } catch (IllegalArgumentException e) {
                        Log.info(TAG, e.getMessage());
                    }
                    if (hotStatus2 != null && !(hotIsoSettleFunction.hotStatus == hotStatus2.intValue())) {
                        hotIsoSettleFunction.hotStatus = hotStatus2.intValue();
                    }
                    // For example, hot status 1 with ISO 200 and a threshold of 400 triggers,
                    // while ISO 400 does not, because the comparison is strict.
                    if (hotIsoSettleFunction.hotStatus == 1 && hotIsoSettleFunction.isoValue < isoThreshold) {
                        // appends the ISO value to the message and logs it
                        androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("currentHotStatus: ")
                                .append(hotIsoSettleFunction.hotStatus)
                                .append(" currentIsoValue: "), hotIsoSettleFunction.isoValue, TAG);
                        // While busy, this only sets the flag, and the next capture or focus
                        // completion posts the runnable.
                        if (hotIsoSettleFunction.isCapturing || hotIsoSettleFunction.isPreparingCapture || hotIsoSettleFunction.isFocusing) {
                            hotIsoSettleFunction.pendingCheck = true;
                            return;
                        }
                        // When idle, the runnable is posted at once; doChange still skips the work
                        // if adjusted is already true.
                        hotIsoSettleFunction.handler.removeCallbacks(hotIsoSettleFunction.checkRunnable);
                        hotIsoSettleFunction.handler.postDelayed(hotIsoSettleFunction.checkRunnable, 0);
                    }
                }
            }
        }
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        // attach resets all per-mode state, so the change can happen again under a new mode.
        this.hotStatus = INITIAL_VALUE;
        this.isoValue = -1;
        this.isPreparingCapture = false;
        this.isCapturing = false;
        this.isFocusing = false;
        this.pendingCheck = false;
        this.adjusted = false;
        // Every completed preview result is routed through handleCaptureResult.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public final void onCaptureCompleted(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, @NonNull TotalCaptureResult totalCaptureResult) {
                HotIsoSettleFunction.handleCaptureResult(HotIsoSettleFunction.this, totalCaptureResult);
            }
        });
        mode.getCaptureFlow().addCaptureProcessCallback(this.captureCallback);
    }

    @Override
    public final void destroy() {
        super.destroy();
        // This removes the two callbacks that init registered.
        if (this.platformService != null) {
            this.platformService.getService(ResolutionService.class).removeResolutionCallback(this.resolutionCallback);
            this.platformService.getService(FocusService.class).removeStateCallback(this.focusCallback);
        }
    }

    @Override
    public final void detach() {
        // detach only drops a queued checkRunnable; the flags stay as they are until the next
        // attach.
        this.handler.removeCallbacks(this.checkRunnable);
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        // The resolution and focus callbacks are each registered only when their service exists.
        if (this.platformService != null) {
            ResolutionService resolutionService = this.platformService.getService(ResolutionService.class);
            if (resolutionService != null) {
                resolutionService.addResolutionCallback(this.resolutionCallback);
            }
            FocusService focusService = this.platformService.getService(FocusService.class);
            if (focusService != null) {
                focusService.addStateCallback(this.focusCallback);
            }
        }
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The function is available unless ExceptionFormatter.shouldDisable() returns true.
        return ExceptionFormatter.shouldDisable() ? INITIAL_VALUE != 0 : true;
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The list is cleared first so that sizes from a previously opened camera do not remain;
        // when the key is missing or empty, the list stays empty, which turns the size filter off.
        this.supportedSizes.clear();
        CameraCharacteristics.Key<int[]> key = CameraCapabilityKeys.superResolutionPictureSize;
        int[] iArr = silentCameraCharacteristics.get(key);
        Log.debug(TAG, "Get " + key.getName() + " : " + Arrays.toString(iArr));
        if (iArr == null || iArr.length <= 0) {
            Log.warn(TAG, "Error translating " + CameraCapabilityKeys.hwSubSensorJpegSize.getName() + " : " + Arrays.toString(iArr));
            return;
        }
        // The array holds flat width and height pairs: [4000, 3000, 1920, 1080] gives 4000x3000
        // and 1920x1080, and an odd trailing element is ignored.
        for (int i = 0; i < iArr.length / 2; i++) {
            this.supportedSizes.add(new Size(iArr[i * 2], iArr[(i * 2) + 1]));
        }
    }
}
