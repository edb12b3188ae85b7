/*
 * Watches completed preview captures for the dual-sensor status key. When that status changes to
 * blocked, it shows a lens-covered tip and reports ACTION_LENS_COVERED with the camera id to the
 * user action callback. isAvailable gates the function on the dual-primary capability list and
 * also stores the characteristics that later supply the camera id. init fetches the tip service
 * and callback, and attach adds the capture callback that drives processCaptureResult. The toast
 * needs the configuration, tip service and callback all set; otherwise it shows nothing.
 */
package com.huawei.camera2.function.dualcamerastatus;

import shared.common.helper.util.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureResultEx;

/**
 * DualCameraStatusExtension
 */
public class DualCameraStatusExtension extends FunctionBase {

    /**
     * TAG
     */
    private static final String TAG = LogHelper.appendSimpleName(DualCameraStatusExtension.class,
            LogHelper.newBuilder("OSGI_NCAM_"));

    /**
     * CAMERA_NOT_BLOCKED
     */
    private static final int CAMERA_NOT_BLOCKED = 0;

    /**
     * CAMERA_BLOCKED
     */
    private static final int CAMERA_BLOCKED = 1;

    /**
     * CAMERA_DUAL_SUPPORT
     */
    private static final int CAMERA_DUAL_SUPPORT = 3;

    /**
     * TOAST_SHOW_TIME
     */
    private static final int TOAST_SHOW_TIME = 2000;

    /**
     * SilentCameraCharacteristics
     */
    private SilentCameraCharacteristics cameraCharacteristics;

    /**
     * currentStatus
     */
    private int currentStatus = CAMERA_NOT_BLOCKED;

    /**
     * ActionCallback
     */
    private UserActionService.ActionCallback userActionCallback;

    /**
     * TipsPlatformService for show toast
     */
    private TipsPlatformService tipService;

    public DualCameraStatusExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Update the status according to the capture result.
     *
     * @param result captureResult
     */
    private void processCaptureResult(CaptureResult result) {
        if (result == null) {
            return;
        }
        // A failing key lookup is caught below and logged, leaving currentStatus unchanged.
        try {
            Integer blockStatus = result.get(CaptureResultEx.HUAWEI_DUAL_SENSOR_ABORMAL);
            if (blockStatus == null) {
                Log.debug(TAG, "no HUAWEI_DUAL_SENSOR_ABORMAL info");
                return;
            }
            // Only transitions get past this check, so a status held over many frames shows the
            // toast once. Example: results carrying 0, 1, 1, 0, 1 show the toast on the second and
            // fifth results only.
            if (currentStatus == blockStatus) {
                return;
            }
            // Any other new value is recorded without a toast, which re-arms the toast for the
            // next change to blocked.
            if (blockStatus == CAMERA_BLOCKED) {
                showCameraBlockedToast();
            }
            this.currentStatus = blockStatus;
        } catch (IllegalArgumentException e) {
            LogHelper.appendAndLogError(e, LogHelper.newBuilder("processCaptureResult: "), TAG);
        }
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // A new callback is added on each attach, and it runs for every completed preview capture.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                processCaptureResult(result);
            }
        });
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // Built here so showCameraBlockedToast has a configuration; the toast reads it again on
        // the UI thread.
        tipConfiguration = initTipConfiguration();

        // The tip service and callback are taken only when the UserActionService also implements
        // ActionCallback; otherwise both stay null and the toast is skipped.
        PlatformService service = environment.get(PlatformService.class);
        if (service != null) {
            UserActionService tempUserService = service.getService(UserActionService.class);
            if (tempUserService instanceof UserActionService.ActionCallback) {
                this.userActionCallback = (UserActionService.ActionCallback) tempUserService;
                this.tipService = service.getService(TipsPlatformService.class);
            }
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder()
                .name("dual_camera_status_extension")
                .tipShowType("tip_show_always")
                .tipToast();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        // Stored for showCameraBlockedToast, which derives the camera id from it, so the reported
        // id comes from the last characteristics checked here.
        this.cameraCharacteristics = cameraCharacteristics;
        byte[] availableDual = cameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_DUAL_PRIMARY);
        if (availableDual == null) {
            return false;
        }

        // The camera counts as dual-capable when any entry equals CAMERA_DUAL_SUPPORT; a missing
        // array or no match makes the function unavailable.
        for (int i = 0; i < availableDual.length; i++) {
            if (availableDual[i] == CAMERA_DUAL_SUPPORT) {
                Log.debug(TAG, "support dual camera");
                return true;
            }
        }
        Log.debug(TAG, "don't support dual camera");
        return false;
    }

    /**
     * show toast
     */
    public void showCameraBlockedToast() {
        // runOnUiThread needs an Activity; with any other context both the toast and the action
        // report are skipped.
        if (!(context instanceof Activity)) {
            return;
        }

        ((Activity) context).runOnUiThread(() -> {
            // Read inside the runnable, so the values in effect when it runs on the UI thread are
            // used.
            TipConfiguration config = this.tipConfiguration;
            if (config != null && tipService != null && userActionCallback != null) {
                // The tip is shown for TOAST_SHOW_TIME and the action is reported in the same
                // branch, so both happen or neither does.
                tipService.show(config, context.getResources().getString(
                        R.string.toast_wideaperture_lensconveredtips), TOAST_SHOW_TIME);
                // use external interface to transmit data
                userActionCallback.onAction(UserActionService.UserAction.ACTION_LENS_COVERED,
                        CameraUtil.getCameraId(cameraCharacteristics));
            }
        });
    }
}
