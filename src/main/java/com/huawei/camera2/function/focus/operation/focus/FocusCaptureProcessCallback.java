/*
 * Ties the capture pipeline's lifecycle to the focus controller. When processing starts, it
 * schedules an operator reset 100 ms later unless assist persistence is on. On failure it resets
 * at once. On completion it tells the current focus state whether exposure stays locked and turns
 * off assist persistence on the master operator. Start and failure work is posted to the
 * controller's handler, while completion runs on the calling thread.
 */
package com.huawei.camera2.function.focus.operation.focus;

import android.hardware.camera2.TotalCaptureResult;

import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

final class FocusCaptureProcessCallback extends CameraCaptureProcessCallback {
    final FocusController controller;
    /**
     * Passed unchanged to the current state's onExposureLockChanged when a capture completes.
     */
    final boolean keepLocked;

    FocusCaptureProcessCallback(FocusController controller, boolean keepLocked) {
        this.controller = controller;
        this.keepLocked = keepLocked;
    }

    @Override
    public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
        FocusController focusController = controller;
        Log.debug("b", "FOCUS_STATE: " + focusController.currentState.getClass().getSimpleName() + " onCaptureCompleted()");
        controller.currentState.onExposureLockChanged(keepLocked);
        if (controller.assistPersist) {
            controller.masterOperator.setAssistPersist(false);
        }
    }

    @Override
    public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
        controller.handler.post(new Runnable() {
            @Override
            public final void run() {
                FocusController focusController = controller;
                Log.debug("b", "FOCUS_STATE: " + focusController.currentState.getClass().getSimpleName() + " onCaptureProcessFailed()");
                FocusController.resetOperators(controller, 0L);
            }
        });
    }

    @Override
    public final void onCaptureProcessPrepare() {
        super.onCaptureProcessPrepare();
    }

    @Override
    public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
        controller.handler.post(new Runnable() {
            @Override
            public final void run() {
                // Skipped while assistPersist is set; in that case completion clears the flag on
                // the master operator instead of resetting here.
                if (!controller.assistPersist) {
                    FocusController.resetOperators(controller, 100L);
                }
            }
        });
    }
}
