/*
 * Suspends the shared VQA helper around a capture: the suspended flag is set when capture
 * processing starts and cleared when it completes or fails. AccessibilityHandOffFunction registers
 * this listener only in video mode.
 */
package app.accessibility;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

/**
 * Capture Process Listener, suspends the helper while a capture is being processed
 */
final class CaptureProcessListener extends CameraCaptureProcessCallback {
    @Override
    public final void onCaptureProcessCompleted(final CaptureParameter captureParameter,
                                                final TotalCaptureResult result) {
        Log.info("AccessibilityHandOffFunction", "onCaptureProcessCompleted");
        VqaDataHelper.Holder.INSTANCE.setSuspended(false);
    }

    @Override
    public final void onCaptureProcessFailed(final CaptureFailure failure) {
        Log.info("AccessibilityHandOffFunction", "onCaptureProcessFailed");
        VqaDataHelper.Holder.INSTANCE.setSuspended(false);
    }

    /**
     * Only the start callback sets the flag, so the helper stays suspended until a completion or
     * failure callback arrives.
     */
    @Override
    public final void onCaptureProcessStarted(final Mode.UserEventType type) {
        Log.info("AccessibilityHandOffFunction", "onCaptureProcessStarted");
        VqaDataHelper.Holder.INSTANCE.setSuspended(true);
    }
}
