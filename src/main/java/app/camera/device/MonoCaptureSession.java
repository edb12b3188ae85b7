/*
 * Mono-side capture session used by DualCameraSession that keeps CaptureSessionImpl behaviour but
 * tags repeating requests with dual-camera link metadata for its own camera id. It also builds
 * requests from the shared multi-device builder by that id. Creating a session from surface wraps
 * does nothing here, as DualCameraSession creates this session through output configurations
 * instead.
 */
package app.camera.device;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import app.ui.CaptureMetadataKeys;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import com.huawei.camera2.surface.SurfaceWrap;

import java.util.List;

public final class MonoCaptureSession extends CaptureSessionImpl {
    MonoCaptureSession(Context context, Handler handler, KillTimer killTimer) {
        super(context, handler, killTimer);
    }

    @Override
    protected final String getLogTag() {
        return "l";
    }

    @Override
    public final void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps, CameraCaptureSession.StateCallback stateCallback, Handler handler) {
    }

    @Override
    public final int setRepeatingRequest(CaptureRequestBuilder captureRequestBuilder, CameraCaptureSession.CaptureCallback captureCallback) {

        try {
            if (captureRequestBuilder != null) {
                // The id from getId must parse as an integer, or -1 is returned;
                // DualCameraSession's OR of both results then also yields -1, since -1 | n is -1
                // for any n.
                int cameraId = Integer.parseInt(super.getId());
                // The keys are set only in this camera's slot of the builder, and a null builder
                // skips tagging and goes straight to the base call.
                captureRequestBuilder.set(cameraId, CaptureMetadataKeys.dualcamLinkEnable, Byte.valueOf((byte) 1));
                captureRequestBuilder.set(cameraId, CaptureMetadataKeys.dualcamLinkIsMain, Byte.valueOf((byte) 0));
                captureRequestBuilder.set(cameraId, CaptureMetadataKeys.relatedCameraId, (Integer) 0);

            }
            return super.setRepeatingRequest(captureRequestBuilder, captureCallback);
        } catch (NumberFormatException e) {
            Log.error("l", " int parse exception " + e.getLocalizedMessage());
            return -1;
        }

    }

    @Override
    protected final CaptureRequest toCaptureRequest(CaptureRequestBuilder captureRequestBuilder) {
        if (captureRequestBuilder == null) {
            Log.debug("l", "builder == null");
            return null;
        }
        try {
            // Builds only this camera's request from the combined builder; a null builder or a
            // non-numeric id gives null.
            return captureRequestBuilder.build(Integer.parseInt(super.getId()));
        } catch (NumberFormatException exception) {
            Log.error("l", " int parse exception " + exception.getLocalizedMessage());
            return null;
        }
    }
}
