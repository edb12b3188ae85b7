/*
 * A focus-locked state entered after a capture finishes. It can restart preview on resume, ignores
 * unlock requests, and reports a locked time of 2000.
 */
package com.huawei.camera.model.camera;

/**
 * Focus is locked in capturing state.
 * @see CameraState
 */
public class CameraCapturingFocusLockedState extends CameraFocusLockedState {
    private boolean mStartPreview = false;

    public CameraCapturingFocusLockedState(CameraOperator cameraOperator, boolean startPreview) {
        super(cameraOperator, false);
        mStartPreview = startPreview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStartPreview) {
            mCameraOperator.startPreview();
        }
    }

    /**
     * Empty override, so an unlock request in this state has no effect.
     */
    @Override
    public void unlockFocus() {
    }

    @Override
    public CameraState getCameraPreviewState() {
        return new CameraPreviewState(mCameraOperator, false, true, false, true);
    }

    @Override
    public int getLockedTime() {
        return 2000;
    }
}
