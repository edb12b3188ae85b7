/*
 * Represents a closed camera. openCamera launches the operator's startup thread, and closeCamera
 * still forwards to the operator. Preview requests are only logged as errors, and parameter
 * changes produce nothing but a debug log naming the parameter's class.
 */
package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.Log;

/**
 * At closed state.
 * @see CameraState
 */
public class CameraClosedState extends CameraState {
    private static final String TAG = "CAMERA3_" + CameraClosedState.class.getSimpleName();

    public CameraClosedState(CameraOperator cameraOperator) {
        super(cameraOperator);
    }

    @Override
    public void openCamera() {
        CameraOperator.startCameraStartupThread(mCameraOperator);
    }

    @Override
    public void closeCamera() {
        mCameraOperator.closeCamera();
    }

    @Override
    public void startPreview() {
        Log.e(TAG, "CameraClosedState does not support startPreview");
    }

    @Override
    public void stopPreview() {
        Log.e(TAG, "CameraClosedState does not support stopPreview");
    }

    /**
     * Empty override, so no change notifications go out while the camera is closed.
     */
    @Override
    public void notifyParameterChanged(Parameter parameter, boolean immediately) {
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean immediately) {
        Log.d(TAG, getClassName() + String.format(": on parameter(%s) changed.", parameter.getClass().getSimpleName()));
    }
}
