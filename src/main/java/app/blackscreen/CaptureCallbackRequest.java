/*
 * A Mode.Request that registers, on the capture flow of the mode it is applied to, one callback
 * that keeps the owner's screen controller and the app-wide capturing flag in step with each
 * capture. The start and prepare events set the flag, and prepare also calls onCaptureStart.
 * Completion, failure and cancellation each call onCaptureFinished before clearing the flag, and
 * the post-processing events are ignored.
 */
package app.blackscreen;

import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.AppUtil;

final class CaptureCallbackRequest implements Mode.Request
{
    /**
     * Only its screenController is read, and only inside the callbacks, so it must be set by the
     * time the first capture event arrives.
     */
    final ScreenFunction owner;

    CaptureCallbackRequest(ScreenFunction owner)
    {
        this.owner = owner;
    }

    /**
     * A fresh callback is added on each call, and ScreenFunction calls this on every attach.
     */
    @Override
    public final void apply(@NonNull Mode mode)
    {
        // The anonymous callback holds owner, so the ScreenFunction stays reachable for as long as
        // the capture flow keeps the callback.
        mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
            @Override
            public final void onCaptureProcessStarted(Mode.UserEventType type)
            {
                // This only marks capturing. The controller is told when onCaptureProcessPrepare
                // runs.
                AppUtil.setIsCapturing(true);
            }

            @Override
            public final void onCaptureProcessPrepare()
            {
                owner.screenController.onCaptureStart();
                // Setting the flag again here keeps it true even when onCaptureProcessStarted did
                // not run first.
                AppUtil.setIsCapturing(true);
            }

            @Override
            public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult)
            {
                // Completed, failed and canceled all end a capture the same way: the controller is
                // told it finished and the capturing flag is cleared.
                owner.screenController.onCaptureFinished();
                AppUtil.setIsCapturing(false);
            }

            // The post-processing callbacks change no state.
            @Override
            public final void onCapturePostProcessCanceled()
            {
            }

            @Override
            public final void onCaptureProcessFailed(CaptureFailure failure)
            {
                owner.screenController.onCaptureFinished();
                AppUtil.setIsCapturing(false);
            }

            @Override
            public final void onCapturePostProcessCompleted()
            {
            }

            @Override
            public final void onCaptureProcessCanceled()
            {
                owner.screenController.onCaptureFinished();
                AppUtil.setIsCapturing(false);
            }
        });
    }
}
