/*
 * A capture-session device that tags each non-null repeating request with three dual-camera link
 * vendor keys before handing it to the superclass.
 */
package app.camera.device;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;

import app.ui.VendorKeys;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import java.util.List;

public final class SecondarySensorDevice extends CaptureSessionImpl {
    SecondarySensorDevice(Context context, Handler handler, KillTimer killTimer) {
        super(context, handler, killTimer);
    }

    /**
     * Surface-wrap session creation is overridden to do nothing for this device.
     */
    @Override
    public final void createCaptureSessionBySurfaceWrap(List list, CameraCaptureSession.StateCallback stateCallback, Handler handler) {
    }

    @Override
    protected final String getLogTag() {
        return "i";
    }

    /**
     * If the HAL rejects a key with IllegalArgumentException, the error is logged and the request
     * is still submitted via super. A null builder returns -1 without submitting.
     */
    @Override
    public final int setRepeatingRequest(CaptureRequestBuilder captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        if (captureRequest != null) {
            try {
                captureRequest.set(VendorKeys.CaptureMetadataKeys.dualcamLinkEnable, (byte) 1);
                captureRequest.set(VendorKeys.CaptureMetadataKeys.dualcamLinkIsMain, (byte) 1);
                captureRequest.set(VendorKeys.CaptureMetadataKeys.relatedCameraId, 2);
            } catch (IllegalArgumentException e) {
                Log.error("i", "[HAL unsupport]set parameter QCOM_SECONDARY_SENSOR_LINK");
            }
            return super.setRepeatingRequest(captureRequest, captureCallback);
        }
        return -1;
    }
}
