/*
 * Session state callback for one surface view. A failed configuration is reported to the view's
 * listener as a take-picture failure and logged. A successful one passes the session to the view's
 * static onSessionCreated.
 */
package com.huawei.rapidcapture;

import android.hardware.camera2.CameraCaptureSession;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;

final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    final AbstractCameraSurfaceView view;

    CaptureSessionCallback(AbstractCameraSurfaceView singleCameraSurfaceView) {
        this.view = singleCameraSurfaceView;
    }

    @Override
    public final void onConfigureFailed(@NonNull CameraCaptureSession session) {
        // The listener is read when the callback fires, so a listener cleared in the meantime is
        // simply skipped.
        AbstractCameraSurfaceView.Listener listener = this.view.listener;
        if (listener != null) {
            listener.onTakePictureFailure();
        }
        Log.error("RapidCaptureServiceAPI", "enter onConfigureFailed");
    }

    @Override
    public final void onConfigured(@NonNull CameraCaptureSession session) {
        AbstractCameraSurfaceView.onSessionCreated(this.view, session);
    }
}
