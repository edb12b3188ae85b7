/*
 * Thin wrapper over the legacy android.hardware.Camera: open acquires a device by id and the other
 * methods forward to it. The platform needs setPreviewDisplay before startPreview and a running
 * preview before takePicture; release comes last. After release the camera field is null, so any
 * later call on the wrapper throws NullPointerException.
 */
package app.camera.hardware;

import app.beauty.FeatureViewUtil;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraWrapper {
    private Camera camera;
    /**
     * One shared no-op instance serves all wrappers; takePicture always passes it, so the shutter
     * moment is signalled but nothing is done with it.
     */
    private static Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public final void onShutter() {

        }
    };

    /**
     * Private, so instances come only from open.
     */
    private CameraWrapper(Camera camera) {
        super();
        this.camera = camera;
    }

    /**
     * Camera.open throws RuntimeException when the camera is in use or cannot be opened, and that
     * propagates to the caller.
     */
    public static CameraWrapper open(int cameraId) {
        return new CameraWrapper(Camera.open(cameraId));
    }

    public final Camera.Parameters getParameters() {
        return this.camera.getParameters();
    }

    /**
     * Clearing the field after release keeps later calls from reaching a released camera; they
     * throw NullPointerException instead.
     */
    public final void release() {
        this.camera.release();
        this.camera = null;
    }
    public final void setDisplayOrientation(int degrees) {
        this.camera.setDisplayOrientation(degrees);
    }

    public final void setParameters(Camera.Parameters parameters) {
        this.camera.setParameters(parameters);
    }

    public final void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        this.camera.setOneShotPreviewCallback(callback);
    }

    public final void setPreviewDisplay(SurfaceHolder holder) {
        // An IOException, raised when the surface is unavailable or unsuitable, goes with the
        // builder and tag to FeatureViewUtil.appendIoError instead of being rethrown, so the
        // caller goes on without a preview surface.
        try {
            this.camera.setPreviewDisplay(holder);
        }
        catch(IOException e) {
            StringBuilder builder = new StringBuilder();
            builder.append("setPreviewDisplay: ");
            FeatureViewUtil.appendIoError(e, builder, "QcameraManager");
        }
    }

    public final void startPreview() {
        this.camera.startPreview();
    }

    public final void stopPreview() {
        this.camera.stopPreview();
    }

    public final void takePicture(Camera.PictureCallback callback) {
        // Only the JPEG callback is supplied; the raw callback is null, so raw image data is not
        // requested.
        this.camera.takePicture(CameraWrapper.shutterCallback, null, callback);
    }
}
