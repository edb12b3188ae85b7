package com.huawei.camera.controller;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/**
 * The device's side of a capture session, as the launcher's cameras have it: Robolectric's session, which keeps
 * the repeating request that the app sets (the preview) until the app stops it or closes the session.
 */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
public class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
    private static volatile CaptureRequest repeatingRequest;
    private static volatile CameraCaptureSession repeatingSession;

    @RealObject
    private CameraCaptureSession realSession;

    @Override
    @Implementation
    protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
            Handler handler) throws android.hardware.camera2.CameraAccessException {
        repeatingRequest = request;
        repeatingSession = realSession;
        return super.setRepeatingRequest(request, callback, handler);
    }

    /** Stops the repeating request, as the device does. */
    @Implementation
    protected void stopRepeating() {
        if (repeatingSession == realSession) {
            repeatingRequest = null;
            repeatingSession = null;
        }
    }

    /** Takes the surfaces that the app gives its deferred outputs (the preview's), as the device does once they exist. */
    @Implementation
    protected void finalizeOutputConfigurations(
            java.util.List<android.hardware.camera2.params.OutputConfiguration> outputs) {
    }

    /** Drops the captures in flight: the device holds none once it has answered them. */
    @Implementation
    protected void abortCaptures() {
    }

    @Override
    @Implementation
    protected void close() {
        if (repeatingSession == realSession) {
            repeatingRequest = null;
            repeatingSession = null;
        }
        super.close();
    }

    /**
     * The repeating request that runs now.
     *
     * @return the request, or null when none runs
     */
    public static CaptureRequest repeatingRequest() {
        return repeatingRequest;
    }

    /**
     * The camera that runs the repeating request.
     *
     * @return the camera's id, or null when no request runs
     */
    public static String repeatingCameraId() {
        CameraCaptureSession session = repeatingSession;
        return session == null ? null : session.getDevice().getId();
    }

    @Resetter
    public static void reset() {
        repeatingRequest = null;
        repeatingSession = null;
    }
}
