/*
 * Watches each completed preview capture result for the dual-sensor abnormal value. When that
 * value changes to 1, it posts a DispatchRunnable, built with this object and 5, to the UI thread
 * of an Activity context. showLensCoveredTip shows a toast tip for 2000 ms and reports the
 * lens-covered user action with the camera id. init must run before the tip can appear, since it
 * builds the tip configuration and finds the services. isAvailable stores the characteristics that
 * supply that camera id.
 */
package camera.dualcamera;

import app.ui.CameraCapabilityKeys;
import app.ui.CaptureResultKeys;

import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.DispatchRunnable;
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

/**
 * Dual camera status extension, it would call hint popup window to show to user.
 *
 */
public final class DualCameraStatusFunction extends FunctionBase {

    /**
     * Starts at 0 (not blocked), so a first result already reporting 1 shows the tip.
     */
    private int sensorState = 0;

    /**
     * Set by isAvailable and used only for the camera id in showLensCoveredTip.
     */
    private SilentCameraCharacteristics silentCharacteristics;
    /**
     * Looked up only when the user action service is also an ActionCallback; otherwise it stays
     * null.
     */
    private TipsPlatformService tipsService;
    private UserActionService.ActionCallback actionCallback;

    public DualCameraStatusFunction(FunctionConfiguration config) {
        super(null, config);
    }

    /** {@inheritDoc} */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);

        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                           @NonNull TotalCaptureResult result) {
                handleCaptureResult(result);
            }
        });
    }

    /**
     * Only changes of the value are handled: 0 then 1 posts the tip, a repeated 1 does nothing,
     * and 1 then 0 just records 0 so that a later 1 posts again. The state is updated even when
     * the context is not an Activity.
     */
    private void handleCaptureResult(CaptureResult result) {
        if (result == null) {
            return;
        }
        try {
            Integer abormal = result.get(CaptureResultKeys.dualSensorAbnormal);
            // A result without the key leaves the stored state untouched.
            if (abormal == null) {
                Log.debug("a", "no HUAWEI_DUAL_SENSOR_ABORMAL info");
            } else if (sensorState != abormal) {   // Only need to handle the update of status
                if (abormal == 1
                    && this.context instanceof Activity) {   // Only support the activity type context
                    ((Activity) context).runOnUiThread(
                        new DispatchRunnable(this,5));
                }
                sensorState = abormal;
            }
        } catch (IllegalArgumentException e) {
            Log.error("a", "processCaptureResult: " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Does nothing unless init set the tip configuration, the tips service and the action
     * callback.
     */
    public static void showLensCoveredTip(DualCameraStatusFunction f) {
        if (f.tipConfiguration == null || f.tipsService == null || f.actionCallback == null) {
            return;
        }
        f.tipsService.show(
            f.tipConfiguration,
            f.context.getResources().getString(2131888096),
            2000);
        f.actionCallback.onAction(UserActionService.UserAction.ACTION_LENS_COVERED,
            CameraUtil.getCameraId(f.silentCharacteristics));
    }

    /** {@inheritDoc} */
    @Override
    public void init(@NonNull CameraEnvironment env) {
        super.init(env);

        // tipConfiguration is assigned here, so showLensCoveredTip returns early before init.
        tipConfiguration = initTipConfiguration();

        PlatformService platformService = env.get(PlatformService.class);
        if (platformService != null) {
            UserActionService userActionService = platformService.getService(UserActionService.class);
            if (userActionService instanceof UserActionService.ActionCallback) {
                actionCallback = (UserActionService.ActionCallback) userActionService;
                tipsService = platformService.getService(TipsPlatformService.class);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder()
            .name("dual_camera_status_extension")
            .tipShowType("tip_show_always")
            .tipToast();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // The characteristics are stored even when the camera is rejected. A device qualifies when
        // any byte of the dual-primary list equals 3; a missing list, or one with no 3, returns
        // false. E.g. {1, 3} gives true and {1, 2} gives false.
        silentCharacteristics = characteristics;
        byte[] availableSource = characteristics.get(CameraCapabilityKeys.availbaleDualPrimary);
        if (availableSource == null) {
            return false;
        }
        for (byte s : availableSource) {
            // Check the dual sensor enabled or not
            if (s == 3) {
                Log.debug("a", "support dual camera");
                return true;
            }
        }
        Log.debug("a", "don't support dual camera");
        return false;
    }
}
