/*
 * Base capture state that its subclasses build on. Its onStart reports the state to the mode's
 * camera context, which it casts to CameraManager. The other handlers do nothing, and the boolean
 * ones return false.
 */
package com.huawei.camera.model.capture;

import com.huawei.camera.model.CameraManager;

public class AbstractCaptureState implements CaptureState {

    protected CaptureMode mCaptureMode;

    public AbstractCaptureState(CaptureMode captureMode) {
        mCaptureMode = captureMode;
    }

    @Override
    public void onStart() {
        ((CameraManager) mCaptureMode.getCameraContext()).onCaptureStateChanged(this);
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onCapture() {
        return false;
    }

    public void setPreviewCallback() {
    }

    @Override
    public CaptureMode getCurrentMode() {
        return mCaptureMode;
    }

    @Override
    public boolean stopCapture() {
        return false;
    }

    @Override
    public boolean onBackPressed(){
        return false;
    }

    protected String getClassName(){
        return getClass().getSimpleName();
    }
}
