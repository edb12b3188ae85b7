/*
 * Starts preview with the request builder held by the session callback instead of a builder of its
 * own. It is chosen by the manager when the callback's delegate is the custom state callback with
 * a non-null builder. When the session is ready, repeatPreviewRequest targets that builder at the
 * preview surface, signals the event hub, and sets the repeating request with the callback's
 * preview callback. Its crop override hands any computed crop to the camera service instead of
 * returning it.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import app.camera.CameraServiceInternal;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

final class SessionTaskQuickStarter extends PreviewSessionTask {
    /**
     * Creates a session task that starts preview with the request builder of the session callback
     */
    SessionTaskQuickStarter(SessionTaskConfig sessionTaskConfig, Size previewSize, CameraInternalInterface cameraInternal, SessionTaskStateCallBack stateCallBack, String modeTag) {
        super(sessionTaskConfig, previewSize, cameraInternal, stateCallBack, modeTag);
    }

    private void notifyBeforeRepeatingRequest() {
        // The event is sent only when the camera is a CameraServiceInternal with an event hub,
        // carrying a null payload.
        CameraInternalInterface camera = cameraInterface;
        if (camera instanceof CameraServiceInternal) {
            DeviceEventHubInterface eventHub = camera.getDeviceEventHub();
            if (eventHub != null) {
                eventHub.onEvent("beforeSetRepeatingRequest", null);
            }
        }
    }

    @Override
    protected final Rect applyMultiCamScalerCrop(CaptureRequestBuilder previewBuilder,
                                                 CaptureRequestBuilder captureBuilder) {
        // The superclass computes the crop region. A non-null result goes to the camera service's
        // setCropRegion, and this override returns null in both branches.
        Rect cropSet = super.applyMultiCamScalerCrop(previewBuilder, captureBuilder);
        if (cropSet != null) {
            CameraInternalInterface camera = cameraInterface;
            if (camera instanceof CameraServiceInternal) {
                ((CameraServiceInternal) camera).setCropRegion(cropSet);
            }
            return null;
        }
        return null;
    }

    @Override
    protected final CaptureRequestBuilder getPreviewRequestBuilder() {
        // Returns null unless the delegate is the custom state callback; the manager's
        // getQuickStartPreviewBuilder exposes this builder.
        HwCallback.HwCaptureSessionStateCallback configCallback = configHandler.getDelegate();
        if (configCallback instanceof CameraService.CustCaptureSessionStateCallback) {
            return ((CameraService.CustCaptureSessionStateCallback) configCallback).getRequestBuilder();
        }
        return null;
    }

    @Override
    protected final void repeatPreviewRequest(CameraCaptureSession captureSession, Surface previewSurface) {
        String message;
        CaptureRequestBuilder previewRequest = getPreviewRequestBuilder();
        // A missing builder or session is logged as a warning and no request is sent.
        if (previewRequest == null) {
            message = "builder is null, just return";
        } else if (captureSession == null) {
            message = "captureSession is null, just return";
        } else {
            // The builder from the callback is changed in place by adding the preview surface as a
            // target.
            previewRequest.addTarget(previewSurface);
            CaptureRequest request = previewRequest.build();
            Log log = null;
            try {
                log = Log.begin("h", null, "surface ready, set repeating request");
                HwCallback.HwCaptureSessionStateCallback callback = configHandler.getDelegate();
                // Since a non-null builder already implies the custom callback type, this check
                // holds whenever the code gets here. The event hub is notified just before the
                // repeating request starts.
                if (callback instanceof CameraService.CustCaptureSessionStateCallback) {
                    notifyBeforeRepeatingRequest();
                    captureSession.setRepeatingRequest(request,
                            ((CameraService.CustCaptureSessionStateCallback) callback).getPreviewCallback(), handler);
                }
                log.end();
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                // Errors are logged and not rethrown. log.end is skipped when an exception occurs.
                Log.error("h", "finalizeCaptureSession exception is " + ExceptionFormatter.getErrorMessage(e));
            }
            return;
        }
        Log.warn("h", message);
    }
}
