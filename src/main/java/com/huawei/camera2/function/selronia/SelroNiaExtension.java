/*
 * Gates still captures by a scene value taken from preview results. Each preview result updates
 * previewReportValue. A pre-capture handler runs before each capture and uses that value to pick a
 * delay. It cancels a capture that comes too soon after the previous one finished, or a click-down
 * capture, and otherwise may show a keep-steady tip. A capture process callback records when the
 * last capture finished, and the delay check compares against that time. Tips appear only once
 * init has fetched the tip service.
 */
package com.huawei.camera2.function.selronia;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CaptureIntervalUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureResultEx;

/**
 * compute capture time
 */
public class SelroNiaExtension extends FunctionBase {
    private static final String TAG = "SelroNiaExtension";
    /**
     * *CAMERA_HW_UNNEED_HINT_STAB_SMARTHDR* unneed hintStabilizing for AI type.
     * 每一个属性都代表引导屏稳手机分别在什么场景下不显示。
     */
    private static final int CAMERA_HW_UNNEED_HINT_STAB_SMARTHDR = 1;
    /**
     * unneed hintStabilizing for RawHdr type.
     */
    private static final int CAMERA_HW_UNNEED_HINT_STAB_RAWHDR = 8;
    /**
     * unneed hintStabilizing for NightHdr type.
     */
    private static final int CAMERA_HW_UNNEED_HINT_STAB_NIGHTHDR = 64;
    /**
     * unneed hintStabilizing for Ellip type.
     */
    private static final int CAMERA_HW_UNNEED_HINT_STAB_ELLIP = 32;
    /**
     * unneed hintStabilizing for MultiBurst type.
     */
    private static final int CAMERA_HW_UNNEED_HINT_STAB_MULTIDENOISE = 2;
    /**
     * Minimum gap in milliseconds between the end of one capture and the next. It is static, so
     * every instance shares it. It keeps its last value when a pre-capture pass finds no matching
     * scene.
     */
    private static int captureDelayTime;
    /**
     * Last scene value read from preview results. It is 0 after attach and stays unchanged when a
     * result lacks the key.
     */
    private int previewReportValue = 0;
    /**
     * Elapsed-realtime stamp of the last completed capture. 0 means there is no pending wait, so
     * calculateElapsedTime skips its check.
     */
    private long captureProcessCompletedTime = 0;
    /**
     * Decision of the last pre-capture pass. The handler reads it right after
     * processPreCaptureHandler to cancel or complete the promise.
     */
    private boolean isShouldCancelCapture = false;
    /**
     * Null until init finds a platform service; while it is null, no tip is shown.
     */
    private TipsPlatformService tipService;

    /**
     * constructor function.
     *
     * @param context application context
     * @param config  configuration information
     */
    public SelroNiaExtension(Context context, FunctionConfiguration config) {
        super(context, config);
    }

    /**
     * Only completion and failure do work here. Completion stamps the time for
     * calculateElapsedTime, and failure clears it so a failed capture never delays the next one.
     */
    private void attachCameraCaptureProcessCallback() {
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {

            @Override
            public void onCaptureProcessCanceled() {

            }

            @Override
            public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
                captureProcessCompletedTime = SystemClock.elapsedRealtime();
            }

            @Override
            public void onCaptureProcessFailed(CaptureFailure captureFailure) {
                captureProcessCompletedTime = 0;
            }

            @Override
            public void onCaptureProcessPrepareFailed() {

            }

            @Override
            public void onCaptureProcessStarted(Mode.UserEventType event) {

            }

            @Override
            public void onCapturePostProcessCanceled() {

            }

            @Override
            public void onCapturePostProcessCompleted() {

            }

            @Override
            public void onCaptureProcessPrepare() {

            }
        });
    }

    /**
     * Wait for the ultra pixel to fuse the image is completed before it can be photographed.
     *
     * @return next capture is wait for ultra pixel
     */
    private boolean calculateElapsedTime() {
        // While fewer than captureDelayTime milliseconds have passed since the last completed
        // capture, this flags a cancel and returns false. For example, completed at 10000, now
        // 10800 and delay 1500 gives 800 < 1500, so the capture is cancelled. The check runs only
        // with the delay config enabled, a stamp present and disaleLiteCameraFeature returning
        // false.
        if (CustomConfigurationUtilHelper.isDelayTimeConfigEnabled()
                && captureProcessCompletedTime != 0 && !CustomConfigurationUtil.disaleLiteCameraFeature()) {
            long currentTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentTime - captureProcessCompletedTime;
            if (elapsedTime < captureDelayTime) {//delay capture
                Log.info(TAG, "wait capture process completed...");
                isShouldCancelCapture = true;
                return false;
            } else {
                // Once the gap has passed, the stamp is cleared, so later captures skip the check
                // until another capture completes.
                captureProcessCompletedTime = 0;
            }
        }
        return true;
    }

    /**
     * These scenes get the delay gate and the tip. Scene 9 gets a delay in
     * processPreCaptureHandler but is not listed, so it is never gated.
     */
    private boolean isMultipleScene() {
        return previewReportValue == 4
                || previewReportValue == 1
                || previewReportValue == 2
                || previewReportValue == 6
                || previewReportValue == 10;
    }

    /**
     * Reads a bitmask from the back camera characteristics in which each set bit hides the tip for
     * one scene. For example, mask 9 with scene 4 gives 9 & 8 = 8, so the tip is hidden, while
     * scene 2 gives 9 & 2 = 0, so the tip is shown. A missing or non-Integer value, or a scene
     * with no bit, shows the tip.
     */
    private boolean isShowHint() {
        SilentCameraCharacteristics characteristics = CameraUtil.getBackCameraCharacteristics();
        Object hintValue = characteristics.get(CameraCharacteristicsEx.HUAWEI_UNNEED_HINT_STABILIZING_SCENCES);
        boolean isShow = true;
        if (hintValue != null && hintValue instanceof Integer) {
            int intValue = (Integer) hintValue;
            Log.info(TAG, "unneed hint stabilizing scences is " + intValue);
            int unShowValue = 0;
            switch (previewReportValue) {
                case 4:
                    unShowValue = intValue & CAMERA_HW_UNNEED_HINT_STAB_RAWHDR;
                    break;
                case 2:
                    unShowValue = intValue & CAMERA_HW_UNNEED_HINT_STAB_MULTIDENOISE;
                    break;
                case 1:
                    unShowValue = intValue & CAMERA_HW_UNNEED_HINT_STAB_SMARTHDR;
                    break;
                case 6:
                    unShowValue = intValue & CAMERA_HW_UNNEED_HINT_STAB_ELLIP;
                    break;
                case 10:
                    unShowValue = intValue & CAMERA_HW_UNNEED_HINT_STAB_NIGHTHDR;
                    break;
                default:
                    break;
            }
            if (unShowValue != 0) {
                isShow = false;
            }
        }

        return isShow;
    }

    private void processCaptureResult(TotalCaptureResult result) {
        if (null == result) {
            return;
        }
        try {
            // When the key is absent from the result, the previous value is kept. The catch covers
            // a result where the key is not defined, and it also leaves previewReportValue
            // unchanged.
            Integer newValue = result.get(CaptureResultEx.HUAWEI_HINT_USER_VALUE);
            if (newValue != null && previewReportValue != newValue) {
                previewReportValue = newValue;
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "Exception ex:CaptureResult.HUAWEI_HINT_USER_VALUE:is not exist");
        }
    }

    /**
     * Leaves its decision in isShouldCancelCapture. It is true when a gated scene's capture comes
     * too soon or is a click-down capture, and false otherwise, including after a tip is shown.
     */
    private void processPreCaptureHandler(CaptureParameter parameter) {
        Log.info(TAG, "processPreCaptureHandler : " + previewReportValue);
        // Picks the delay from CaptureIntervalUtil by scene name; 4 and 6 share one entry, as do 2
        // and 9.
        switch (previewReportValue) {
            case 1:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoSmartHdr");
                break;
            case 2:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoMultiCapture");
                break;
            case 9:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoMultiCapture");
                break;
            case 4:
            case 6:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoRawHdr");
                break;
            case 10:
                captureDelayTime = CaptureIntervalUtil.getCaptureDelayTime("PhotoNightHdr");
                break;
            default:
                break;
        }

        if (isMultipleScene()) {
            // Returning here keeps the true flag that calculateElapsedTime just set.
            if (!calculateElapsedTime()) {
                return;
            }

            // Click-down captures in a gated scene are cancelled without a tip.
            if (parameter != null && parameter.isClickDownCapture()) {
                isShouldCancelCapture = true;
                return;
            }

            if (tipService != null && parameter != null) {
                showTip();
            }
        } else {
            Log.debug(TAG, "Ignore this case.");
        }
        // Reached by non-gated scenes and by gated ones that passed, so a cancel from an earlier
        // pass never carries over.
        isShouldCancelCapture = false;
    }

    /**
     * Called only when tipService is present, and uses the tipConfiguration built in init.
     */
    private void showTip() {
        boolean isShow = isShowHint();
        if (isShow) {
            tipService.show(tipConfiguration,
                    context.getResources().getString(R.string.super_zoom_keep_phone_stable_hint_Toast),
                    3000);
        }
    }

    @Override
    public void attach(@NonNull Mode modeInterface) {
        super.attach(modeInterface);
        // Resetting here drops the scene and completion stamp from any earlier mode, so the first
        // capture is not delayed or tipped on stale values.
        previewReportValue = 0;
        captureProcessCompletedTime = 0;
        // Each preview result refreshes previewReportValue. getSourceType supplies the source type
        // handed to this callback.
        modeInterface.getPreviewFlow().addCaptureCallback(new HwCaptureCallback(getSourceType()) {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                processCaptureResult(result);
            }
        });

        modeInterface.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 60;
            }

            @Override
            public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                processPreCaptureHandler(parameter);
                // The flag is read right after processPreCaptureHandler sets it, so each capture
                // acts on its own decision.
                if (isShouldCancelCapture) {
                    promise.cancel();
                } else {
                    promise.done();
                }
            }
        });
        // Registers the completion and failure stamps on the same capture flow that the handler
        // gates.
        attachCameraCaptureProcessCallback();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void detach() {
        Log.info(TAG, "detached ");
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // showTip uses this configuration; the tip service is looked up only when a platform
        // service is present.
        tipConfiguration = initTipConfiguration();
        PlatformService platformService = this.platformService;
        if (platformService != null) {
            tipService = platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // An always-shown toast tip built on the base tip configuration.
        return this.getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    /**
     * The source type callback for camera capture.
     *
     * @return source type
     */
    protected int getSourceType() {
        // Returns 0 here, while ServiceHostSelroNiaExtension returns 1. attach passes it to the
        // preview HwCaptureCallback.
        return 0;
    }
}
