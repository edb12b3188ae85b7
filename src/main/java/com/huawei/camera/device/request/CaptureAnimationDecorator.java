/*
 * Wraps another request so the screen-nail capture animation starts before the wrapped request
 * runs on the camera.
 */
package com.huawei.camera.device.request;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;

public class CaptureAnimationDecorator implements Request {
    private CameraContext mCameraContext;
    private Request mSimpleCaptureRequest;

    public CaptureAnimationDecorator(Request request, CameraContext cameraContext) {
        this.mCameraContext = cameraContext;
        this.mSimpleCaptureRequest = request;
    }

    @Override
    public boolean execute(ICamera camera) {
        CameraScreenNailParameter cameraScreenNailParameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        cameraScreenNailParameter.doCaptureAnimation();
        // The wrapped request's return value is ignored; this decorator reports true whatever that
        // request returns.
        mSimpleCaptureRequest.execute(camera);
        return true;
    }
}
