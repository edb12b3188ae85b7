/*
 * Pre-capture step that ignores the capture parameter and resolves the promise on entry, so it
 * never holds up the capture flow; its rank is the constant 100.
 */
package app.syvetor;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

/**
 * Pre-capture handler that completes right away.
 */
final class DefaultPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler {
    @Override
    public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        promise.done();
    }

    @Override
    public final int getRank() {
        return 100;
    }
}
