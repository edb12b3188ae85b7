/*
 * Creates a constrained high-speed capture session on a device in one step. It passes the surfaces
 * and handlers copied from the task config, together with a request built from the preview
 * builder. The constructor fills the inherited fields, and execute reports success as a boolean:
 * it returns false for a null device or when the device throws CameraAccessException. prepare has
 * no work and always reports true.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.hardware.camera2.CameraAccessException;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;

/**
 * Class to create high speed capture session.
 */
public class SessionTaskHighSpeed extends AbstractSessionTask {
    private static final String TAG = "CSI_" + SessionTaskHighSpeed.class.getSimpleName();
    private CaptureRequestBuilder previewBuilder;

    SessionTaskHighSpeed(SessionTaskConfig sessionTaskConfig, SessionTaskStateCallBack sessionFinishCallBack,
                         CaptureRequestBuilder previewBuilder) {
        super(sessionFinishCallBack);
        if (sessionTaskConfig != null) {
            surfaces = sessionTaskConfig.getSurfaces();
            configHandler = sessionTaskConfig.getConfigHandler();
            handler = sessionTaskConfig.getHandler();
            // The preview builder is kept only when a config is given, so with a null config every
            // field set here stays unset.
            this.previewBuilder = previewBuilder;
        }
    }

    @Override
    public boolean execute(RealDevice device) {
        if (device == null) {
            Log.error(TAG, "device is null");
            return false;
        } else {
            boolean result = false;
            try {
                Log.debug(TAG, "#camerasession# ","createConstrainedHighSpeedCaptureSession, surfaceList:" + CheckValidUtil.getSurfacesInfo(surfaces));
                // The request is built at execute time, so changes made to the builder after
                // construction are included in it.
                device.createHighSpeedCaptureSessionWithRequest(CheckValidUtil.getSurfaces(surfaces),
                        configHandler, handler, previewBuilder.build());
                result = true;
            } catch (CameraAccessException e) {
                Log.error(TAG, "#camerasession# ", "create session exception message:" + e.getMessage() + " surfaceList:" +
                        CheckValidUtil.getSurfacesInfo(surfaces));
            }
            return result;
        }
    }

    @Override
    public boolean prepare() {
        return true;
    }

}
