/*
 * Capture callback that only logs when a capture starts. NorraToSceneExtension adds a new instance
 * to its capture flow each time it is attached.
 */
package norrato;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.utils.Log;

final class CaptureStartedCallback extends HwCaptureCallback {
    private static final String TAG = "NorraToSceneExtension";

    @Override
    public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                 long timestamp, long frameNumber) {
        Log.debug(TAG, "onCaptureStarted");
    }
}
