/*
 * Wraps one legacy android.hardware.Camera opened by openCamera and forwards parameter,
 * orientation, preview and capture calls to it until release.
 */
package com.huawei.qcamera.device;

import app.common.log.helper.LogHelper;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class QcameraManager {
    private static final String TAG = "QcameraManager";

    private Camera camera;

    private static Camera.ShutterCallback callback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {

        }
    };

    private QcameraManager(Camera camera, int cameraId) {
        this.camera = camera;
    }


    public static QcameraManager openCamera(int cameraId) {
        // Camera.open throws a RuntimeException when the camera cannot be opened, so no manager is
        // created in that case.
        return new QcameraManager(Camera.open(cameraId), cameraId);
    }





    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void release() {
        camera.release();
        // The field is null afterwards, so release must be the last call made on this manager.
        camera = null;
    }

    public void setDisplayOrientation(int degree) {
        camera.setDisplayOrientation(degree);
    }

    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        // Uses the one-shot variant, so the callback gets only the next preview frame and must be
        // set again for another.
        camera.setOneShotPreviewCallback(callback);
    }

    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // The exception is logged and not rethrown, so callers cannot tell whether the preview
            // surface was attached.
            LogHelper.warnIoException(e, LogHelper.createMessage("setPreviewDisplay: "), TAG);
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public void takePicture(Camera.PictureCallback callback) {
        camera.takePicture(QcameraManager.callback, null, callback);
    }
}
