/*
 * Capture callback that overrides nothing, so every capture event is ignored.
 */
package app.camera.device;

import android.hardware.camera2.CameraCaptureSession;

final class EmptyCaptureCallback extends CameraCaptureSession.CaptureCallback {

    EmptyCaptureCallback() {

    }
}
