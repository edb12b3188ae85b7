/*
 * Hooks focus into the capture flow's pre-capture chain, forwarding each capture parameter and its
 * promise to the focus controller's pre-capture handling.
 */
package com.huawei.camera2.function.focus.operation.focus;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

final class FocusPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler {
    final FocusController controller;

    FocusPreCaptureHandler(FocusController controller) {
        this.controller = controller;
    }

    @Override
    public final int getRank() {
        // A fixed rank that places this handler among the flow's other pre-capture handlers.
        return 30;
    }

    @Override
    public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        FocusController.handlePreCapture(controller, captureParameter, promise);
    }
}
