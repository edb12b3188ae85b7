/*
 * Camera state for a stopped preview. Its onResume stops the device preview only when built with
 * stopPreview true, which CameraState.stopPreview passes and the startup thread does not. From
 * here, startPreview starts the device preview and moves to CameraPreviewState, while closeCamera
 * closes the device and moves to CameraClosedState. stopPreview is rejected with an error log, and
 * parameter-change notifications are dropped.
 */
package com.huawei.camera.model.camera;

import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.Log;

/**
 * CameraStopedState represents the "Camera stoped" state of CameraOperator.
 */
public class CameraStopedState extends CameraState {
    /** Tag for class. */
    private static final String TAG = "CAMERA3_" + CameraStopedState.class.getSimpleName();
    private boolean mStopPreview = false;

    /**
     * Constructor.
     * @param cameraOperator The camera operator.
     * @param stopPreview Indicate if stop preview.
     */
    public CameraStopedState(CameraOperator cameraOperator, boolean stopPreview) {
        super(cameraOperator);
        mStopPreview = stopPreview;
    }

    @Override
    public void onResume() {
        if (mStopPreview) {
            mCameraOperator.stopPreview();
        }
    }

    @Override
    public void startPreview() {
        // The preview is started here, so the new state gets false for startPreview to avoid a
        // second start, but true for cancelling autofocus.
        mCameraOperator.startPreview();
        mCameraOperator.onCameraStateChanged(new CameraPreviewState(mCameraOperator, false, true, false), null);
    }

    @Override
    public void stopPreview() {
        Log.e(TAG, "CameraStopedState does not support stopPreview.");
    }

    @Override
    public void closeCamera() {
        mCameraOperator.closeCamera();
        mCameraOperator.onCameraStateChanged(new CameraClosedState(mCameraOperator), null);
    }

    @Override
    public void notifyParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        // do nothing
    }

}
