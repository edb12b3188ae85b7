/*
 * Adds the detected face count to each single-capture request before capture continues. Other mode
 * types pass through unchanged. Either way the promise is completed, so the capture flow is never
 * held here.
 */
package app.animation;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

final class FaceCountPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler {
    final FaceDetectFunction owner;

    FaceCountPreCaptureHandler(FaceDetectFunction owner2) {
        this.owner = owner2;
    }

    @Override
    public final int getRank() {
        return 100;
    }

    @Override
    public final void handle(@NonNull CaptureParameter parameter, @NonNull Promise capturePromise) {
        if (parameter.getModeType() == ModeType.SINGLE_CAPTURE) {
            // Reads the owner's faceCount at the moment of capture and stores it as a decimal
            // string under "faceCount".
            parameter.addParameter("faceCount", String.valueOf(this.owner.faceCount));
        }
        capturePromise.done();
    }
}
