/*
 * Preview flow for panorama 3D that rebuilds the camera session on restart. restart asks the
 * camera service to reapply its surfaces, and once a session is configured, createSession stores
 * it, attaches any pending target surfaces to the request and issues a capture. The stored session
 * is exposed through getCameraCaptureSession, and setRepeating sends the same shared request as a
 * repeating request with the flow's capture callback.
 */
package com.huawei.camera2.mode.panorama3d;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCallback;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;

/**
 * The preview flow implementation used by the panorama 3D mode.
 *
 */
public class Panorama3DPreviewFlowImpl extends PreviewFlowImpl {
    private static final String TAG = "OSGI_NCAM_" + Panorama3DPreviewFlowImpl.class.getSimpleName();
    public CameraCaptureSession mSession;

    /**
     * Constructor
     *
     * @param cameraService
     *            camera service
     * @param templateType
     *            capture request template type
     */
    public Panorama3DPreviewFlowImpl(CameraService cameraService, StartPreviewInterface startPreviewInterface, int templateType) {
        super(cameraService, startPreviewInterface, templateType);
    }

    public void createSession(CameraCaptureSession session) {
        mSession = session;
        // Pending surfaces are added to the request once and then cleared, so a later
        // createSession does not add them again.
        if (!CollectionUtil.isEmptyCollection(surfacesToAddAsTarget)) {
            for (Surface target : surfacesToAddAsTarget) {
                request.addTarget(target);
            }
            surfacesToAddAsTarget.clear();
        }
        // Reset so that the next frame is treated as the first of the new session;
        // restartSequenceId keeps the sequence of the capture issued here.
        isFirstFrameArrived = false;
        restartSequenceId = capture(null);
    }

    @Override
    public void restart() {
        cameraService.applySurfacesChange(true, new HwCallback.HwCaptureSessionStateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                Panorama3DPreviewFlowImpl.this.createSession(session);
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                // On failure only a log entry is written: mSession keeps its old value and no
                // capture is issued.
                Log.e(TAG, "session configure failed, can not start preview");
            }

            @Override
            public void onCanceled() {
            }
        }, false, false, false);
        // Set as soon as the request is made, and left true even if configuration later fails.
        isRestart = true;
    }

    public int setRepeating() {
        return cameraService.setRepeatingRequest(request, captureCallback);
    }

    public CameraCaptureSession getCameraCaptureSession() {
        return mSession;
    }
}
