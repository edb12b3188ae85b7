/*
 * Watches a status value in each preview capture result and turns changes into UI tips. attach
 * registers a preview capture callback that passes completed results to handleCaptureResult while
 * the function is not detached. handleCaptureResult compares the status with lastStatus and posts
 * a task to the UI thread only when the value changes to 1, 2 or 3. The tip helpers rely on the
 * tips service and action callback found in init; if they are missing, the helpers do nothing.
 * detach stops handling, resets lastStatus and posts the same task that status 3 posts.
 */
package camera.tips;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import app.ui.CaptureResultKeys;

import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.InternalTask;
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

public final class TofStatusFunction extends FunctionBase {
    private SilentCameraCharacteristics characteristics;
    private UserActionService.ActionCallback actionCallback;
    private boolean detached;
    private TipsPlatformService tipsService;
    /**
     * -1 means no status seen yet, so the first reported status other than -1 counts as a change.
     */
    private int lastStatus = -1;

    public TofStatusFunction(FunctionConfiguration functionConfiguration) {
        super(null, functionConfiguration);
    }

    /**
     * Needs tipsService from init; it hides the hint built from the string resource that
     * showSensorBlockedTip shows.
     */
    public static void hideSensorBlockedTip(TofStatusFunction tofStatusFunction) {
        if (tofStatusFunction.tipsService != null) {
            tofStatusFunction.tipsService.hideHint(tofStatusFunction.context.getResources().getString(2131887729));
            Log.debug("a", "hideSensorBlockedTip");
        }
    }

    public static void showSensorBlockedTip(TofStatusFunction tofStatusFunction) {
        if (tofStatusFunction.tipsService != null) {
            tofStatusFunction.tipsService.showHint(tofStatusFunction.context.getResources().getString(2131887729));
            Log.debug("a", "showSensorBlockedTip");
        }
    }

    /**
     * Acts only when the tip configuration, tips service and action callback all exist. It shows
     * the tip for 3000 ms and reports a lens-covered action with this camera's id.
     */
    public static void showLensCoveredTip(TofStatusFunction tofStatusFunction) {
        if (tofStatusFunction.tipConfiguration != null && tofStatusFunction.tipsService != null
                && tofStatusFunction.actionCallback != null) {
            tofStatusFunction.tipsService.show(tofStatusFunction.tipConfiguration,
                    tofStatusFunction.context.getResources().getString(2131888093), 3000);
            tofStatusFunction.actionCallback.onAction(UserActionService.UserAction.ACTION_LENS_COVERED,
                    CameraUtil.getCameraId(tofStatusFunction.characteristics));
        }
    }

    /**
     * A null result is ignored. An IllegalArgumentException while reading the status key is logged
     * and swallowed, and lastStatus is left unchanged.
     */
    static void handleCaptureResult(TofStatusFunction function, CaptureResult result) {
        if (result != null) {
            try {
                Integer currentStatus = result.get(CaptureResultKeys.tofStatus);
                // Only changes act: for statuses 1, 1, 2 a task is posted for the first 1, skipped
                // for the second, and posted again for 2.
                if (currentStatus != null && function.lastStatus != currentStatus) {
                    Log.debug("a", "currentStatue = " + function.lastStatus);
                    if (currentStatus == 1) {
                        // Tasks are posted only when the context is an Activity; otherwise nothing
                        // runs, but lastStatus is still updated below.
                        if (function.context instanceof Activity) {
                            ((Activity) function.context).runOnUiThread(new DispatchRunnable(function, 11));
                        }
                    } else if (currentStatus == 2) {
                        if (function.context instanceof Activity) {
                            ((Activity) function.context).runOnUiThread(new InternalTask(function, 8));
                        }
                    } else if (currentStatus == 3) {
                        if (function.context instanceof Activity) {
                            ((Activity) function.context).runOnUiThread(new UiDispatchTask(function, 6));
                        }
                    } else {
                        // Other values post nothing but are still recorded, so a later return to
                        // 1, 2 or 3 counts as a change and fires again.
                        Log.pass();
                    }
                    function.lastStatus = currentStatus;
                }
            } catch (IllegalArgumentException e) {
                Log.error("a", "IllegalArgumentException " + e.getMessage());
            }
        }
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics mCharacteristics) {
        // Stored for the camera id reported in showLensCoveredTip. The function reports itself
        // available for every camera.
        characteristics = mCharacteristics;
        return true;
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        // Cleared before the callback is added so results are handled again after a re-attach.
        detached = false;
        super.attach(mode);
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public final void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                // detach does not remove this callback, so this flag is what stops results from
                // being handled after detach.
                if (!detached) {
                    TofStatusFunction.handleCaptureResult(TofStatusFunction.this, result);
                }
            }
        });
    }

    @Override
    public final void detach() {
        detached = true;
        // Resetting means the first status after the next attach fires even if it matches the last
        // one seen.
        lastStatus = -1;
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new UiDispatchTask(this, 6));
        }
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        tipConfiguration = initTipConfiguration();
        PlatformService service = environment.get(PlatformService.class);
        if (service != null) {
            UserActionService userActionService = service.getService(UserActionService.class);
            // The action callback is kept only when the user action service also implements
            // ActionCallback; otherwise showLensCoveredTip does nothing.
            if (userActionService instanceof UserActionService.ActionCallback) {
                actionCallback = (UserActionService.ActionCallback) userActionService;
            }
            tipsService = service.getService(TipsPlatformService.class);
        }
    }

    @Override
    protected final TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().name("tof_status_extension").tipShowType("tip_show_always").tipToast();
    }
}
