/*
 * Mono side of a dual camera: it adds sensor-link settings for its own camera id to each combined
 * repeating request and builds requests only from that id's builder slot.
 */
package com.huawei.camera2.cameraservice.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * the real device of mono, see more details in {@link RealDeviceSingle}
 */
public class RealDeviceMono extends RealDeviceSingle {
    private static final String TAG = "CSI_" + RealDeviceMono.class.getSimpleName();

    RealDeviceMono(Handler handler) {
        super(handler);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback) {
        // Link keys are set in this device's slot only, keyed by its parsed id, so the bayer slot
        // is unchanged.
        request.set(Integer.parseInt(getId()), CaptureRequestEx.QCOM_SLAVE_SENSOR_LINK_ENABLE, (byte)1);
        request.set(Integer.parseInt(getId()), CaptureRequestEx.QCOM_SLAVE_SENSOR_LINK_TO_MASTER, (byte)0);
        request.set(Integer.parseInt(getId()), CaptureRequestEx.QCOM_SLAVE_SENSOR_LINK_CAMERA_ID, 0);

        return super.setRepeatingRequest(request, callback);
    }

    @Override
    protected CaptureRequest buildRequest(CaptureRequestBuilder builder) {
        // The builder holds one slot per camera; this device builds only the slot keyed by its own
        // id.
        return builder.build(Integer.parseInt(getId()));
    }
}
