/*
 * Single-device variant that writes three vendor sensor-link keys into each repeating request
 * given as a builder, then defers to RealDeviceSingle; apart from its own log tag, all other
 * behaviour, including the CaptureRequest form of setRepeatingRequest, is inherited.
 */
package com.huawei.camera2.cameraservice.device;

import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * The class for execute actually commands.
 */
public class RealDeviceBayer extends RealDeviceSingle
{
    /**
     * Yields "CSI_RealDeviceBayer" and is returned by getTag.
     */
    private static final String TAG = "CSI_" + RealDeviceBayer.class.getSimpleName();

    RealDeviceBayer(Handler handler)
    {
        super(handler);
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    /**
     * The keys are set on the caller's builder itself, so they stay on it for any later use of
     * that same builder.
     */
    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener)
    {
        // link the slave sensor to the master before repeating
        request.set(CaptureRequestEx.QCOM_SLAVE_SENSOR_LINK_ENABLE,
                Byte.valueOf((byte) 1));
        request.set(CaptureRequestEx.QCOM_SLAVE_SENSOR_LINK_TO_MASTER,
                Byte.valueOf((byte) 1));
        request.set(CaptureRequestEx.QCOM_SLAVE_SENSOR_LINK_CAMERA_ID,
                Integer.valueOf(2));
        return super.setRepeatingRequest(request, listener);
    }
}
