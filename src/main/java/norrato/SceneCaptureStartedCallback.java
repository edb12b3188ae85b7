/*
 * Capture callback that attach adds to the still capture flow and detach removes; its only effect
 * is a debug log under the extension's tag each time a capture starts.
 */
package norrato;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.utils.Log;

final class SceneCaptureStartedCallback extends HwCaptureCallback {
    @Override
    public final void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long number) {
        Log.debug("SmartCaptureScene2Extension", "onCaptureStarted");
    }
}
