/*
 * Watches preview capture results for the dirty-lens key and shows a toast when it reads 1, but
 * only on products where isLemProduct holds. attach registers a capture callback and a pause
 * callback, and detach removes them. Both callbacks share the obviTraDetected flag. A detection or
 * a missing key sets it, which stops further checks, and onPause clears it so results are checked
 * again afterward.
 */
package obvitra;

import app.ui.CaptureResultKeys;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * dirty lens function.
 */
public final class ObviTraFunction extends FunctionBase {
    public static final int INITIAL_STATE = 0;
    private static final String TAG = "a";
    /**
     * Written by both the capture callback and onPause. While it is true, every result returns
     * early.
     */
    private boolean obviTraDetected = false;
    private ActivityLifeCycleService lifeCycleService;

    private final HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            // Results are also ignored whenever env.isEntryMain() is false, without touching the
            // flag.
            if (obviTraDetected || !env.isEntryMain()) {
                return;
            }

            try {
                // Only the value 1 triggers the toast. A null or any other byte leaves the flag
                // false, so later frames are checked again.
                Byte isAlgComp = result.get(CaptureResultKeys.IS_DIRTY_LENS);
                if (isAlgComp != null && isAlgComp.byteValue() == 1) {
                    Log.info(TAG, "IS_DIRTY_LENS");
                    // 提示脏污弹窗
                    HandlerThreadUtil.runOnMainThread(() -> showObviTraToast(ObviTraFunction.this));
                    // Set right after posting the toast, so following results return at the first
                    // check instead of queueing more toasts.
                    obviTraDetected = true;
                }
            } catch (IllegalArgumentException e) {
                // Reached when reading the key throws, which the log reports as a missing key.
                // Setting the flag stops every later frame from retrying until the next pause.
                obviTraDetected = true;
                Log.error(TAG, "Exception ex: IS_DIRTY_LENS:is not exist");
            }
        }
    };

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
                @Override
                public void onPause() {
                    Log.debug(TAG, "obviTra.onPause");
                    obviTraDetected = false;
                }
            };

    public static void showObviTraToast(ObviTraFunction obviTraFunction) {
        // Looks up the tips service on every call and shows the hint string with 5000 as the
        // duration argument.
        TipsPlatformService toastService = obviTraFunction.env.getPlatformService()
                .getService(TipsPlatformService.class);
        toastService.showToast(obviTraFunction.env.getContext().getString(R.string.dirty_lens_hint_keeptree_s),
                5000);
    }

    @Override
    public void attach(@NonNull FunctionEnvironmentInterface environment) {
        super.attach(environment);
        // On other products nothing is registered, and detach makes the same check before removing
        // anything.
        if (!ProductTypeUtil.isLemProduct()) {
            return;
        }
        env.getMode().getPreviewFlow().addCaptureCallback(captureCallback);
        // Kept in a field so detach removes the callback from the same service instance. If the
        // service is null, the pause reset is never registered and the flag stays set after a
        // detection.
        lifeCycleService = env.getPlatformService().getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
    }

    @Override
    public void detach(boolean allFunction) {
        super.detach(allFunction);
        if (!ProductTypeUtil.isLemProduct()) {
            return;
        }
        env.getMode().getPreviewFlow().removeCaptureCallback(captureCallback);
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
    }

    @NonNull
    @Override
    public FeatureId getFeatureId() {
        return FeatureId.DIRTY_LENS;
    }
}
