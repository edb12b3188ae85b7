/*
 * Reads a vendor TOF status key from every completed preview capture and turns changes in it into
 * UI feedback. A TOF-blocked value shows a toast and reports a lens-covered user action. A
 * sensor-blocked value shows a persistent hint, and a sensor-not-blocked value hides it.
 * currentStatus removes repeats, so only a changed value triggers anything. detach resets that
 * status and hides the hint. All UI work is posted with runOnUiThread and is skipped when the
 * context is not an Activity.
 */
package com.huawei.camera2.function.tofstatus;

import app.shared.helper.util.LogHelper;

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
import com.huawei.camera2ex.CaptureResultEx;

public class TofStatusExtension extends FunctionBase {
    private static final String TAG = LogHelper.tagFor(TofStatusExtension.class, LogHelper.newMessage("OSGI_NCAM_"));

    /**
     * Initial and reset value of currentStatus; no branch reacts to it, so receiving it only
     * records the change.
     */
    private static final int TOF_NOT_BLOCKED = -1;

    private static final int TOF_BLOCKED = 1;

    private static final int SENSOR_BLOCKED = 2;

    private static final int SENSOR_NOT_BLOCKED = 3;

    /**
     * Last status acted on; each capture result is compared with it so a status repeated across
     * frames triggers nothing.
     */
    private int currentStatus = TOF_NOT_BLOCKED;

    /**
     * Checked by the capture callback added in attach, so results that arrive after detach are
     * ignored.
     */
    private boolean isDetach;

    private UserActionService.ActionCallback userActionCallback;

    private SilentCameraCharacteristics cameraCharacteristics;

    private TipsPlatformService tipService;

    public TofStatusExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        // Cleared before the callback is registered so results are processed again after a
        // re-attach.
        isDetach = false;
        super.attach(mode);
        // Each attach registers a fresh callback on the mode's preview flow.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                           @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                if (isDetach) {
                    return;
                }
                processCaptureResult(result);
            }
        });
    }

    @Override
    public void detach() {
        isDetach = true;
        // Reset so that after the next attach a first blocked status is treated as a change and
        // shown again.
        currentStatus = TOF_NOT_BLOCKED;
        hideSensorBlockedTip();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnv) {
        super.init(cameraEnv);
        tipConfiguration = initTipConfiguration();
        PlatformService platformService = cameraEnv.get(PlatformService.class);
        if (platformService != null) {
            UserActionService userActionService = platformService.
                    getService(UserActionService.class);
            // Kept only if the service also implements ActionCallback; otherwise it stays null and
            // showTofBlockedToast returns without showing anything.
            if (userActionService instanceof UserActionService.ActionCallback) {
                this.userActionCallback = (UserActionService.ActionCallback)userActionService;
            }
            tipService = platformService.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        // A toast configuration named "tof_status_extension" with the always-show tip type, used
        // by showTofBlockedToast.
        return getBaseTipConfigurationBuilder()
                .name("tof_status_extension")
                .tipShowType("tip_show_always").tipToast();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics chara) {
        // Stores the characteristics for the camera id reported in showTofBlockedToast;
        // availability itself is always true.
        this.cameraCharacteristics = chara;
        return true;
    }

    private void processCaptureResult(CaptureResult captureResult) {
        if (captureResult == null) {
            return;
        }
        try {
            // An IllegalArgumentException from reading the key is caught below and logged, leaving
            // currentStatus unchanged.
            Integer tofStatus = captureResult.get(CaptureResultEx.HUAWEI_TOF_ABORMAL);
            if (tofStatus == null) {
                return;
            }
            // Compares the unboxed value. Example: a run of frames 1, 1, 2, 3 shows the toast
            // once, then the hint, then hides it.
            if (currentStatus == tofStatus) {
                return;
            }
            Log.debug(TAG, "currentStatue = " + currentStatus);
            if (tofStatus == TOF_BLOCKED) {
                showTofBlockedToast();
            } else if (tofStatus == SENSOR_BLOCKED) {
                showSensorBlockedTip();
            } else if (tofStatus == SENSOR_NOT_BLOCKED) {
                hideSensorBlockedTip();
            } else {
                // Any other value, including TOF_NOT_BLOCKED, produces no UI but is still stored
                // as the current status.
                Log.pass();
            }
            currentStatus = tofStatus;
        } catch (IllegalArgumentException e) {
            LogHelper.logException(e, LogHelper.newMessage("IllegalArgumentException "), TAG);
        }
    }

    /**
     * Returns silently without an Activity context. The null checks run inside the posted
     * runnable, so a missing tip config, tip service or action callback drops the toast there.
     */
    public void showTofBlockedToast() {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            if ((tipConfiguration == null) || (tipService == null) || (userActionCallback == null)) {
                return;
            }
            // Shows the lens-covered text through the tip configuration built in
            // initTipConfiguration, with a duration argument of 3000.
            tipService.show(tipConfiguration,
                    context.getResources().getString(R.string.toast_tof_lensconveredtips),
                    3000);
            // Reports the lens-covered action with the camera id from the characteristics saved in
            // isAvailable.
            userActionCallback.onAction(UserActionService.UserAction.ACTION_LENS_COVERED,
                    CameraUtil.getCameraId(cameraCharacteristics));
        });
    }

    /**
     * Shows a hint that stays until hideSensorBlockedTip removes it using the same string
     * resource.
     */
    private void showSensorBlockedTip() {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            if (tipService != null) {
                tipService.showHint(context.getResources()
                        .getString(R.string.sensor_convered_tips));
                Log.debug(TAG, "showSensorBlockedTip");
            }
        });
    }

    /**
     * Called both for a sensor-not-blocked status and from detach, so the hint is cleared when the
     * function goes away.
     */
    private void hideSensorBlockedTip() {
        if (!(context instanceof Activity)) {
            return;
        }
        ((Activity) context).runOnUiThread(() -> {
            if (tipService != null) {
                tipService.hideHint(context.getResources()
                        .getString(R.string.sensor_convered_tips));
                Log.debug(TAG, "hideSensorBlockedTip");
            }
        });
    }
}
