/*
 * Implements a capture state whose start and stop do nothing and which answers false to capture,
 * stop and back requests; it only returns the mode given to its constructor.
 */
package com.huawei.camera.model.capture;

/**
 * Empty capture state.
 */
public class EmptyCaptureState implements CaptureState {

    private CaptureMode mCaptureMode;

    public EmptyCaptureState(CaptureMode captureMode) {
        mCaptureMode = captureMode;
    }

    @Override
    public void onStart() {
        // EMPTY IMPLEMENTS
    }

    @Override
    public void onStop() {
        // EMPTY IMPLEMENTS
    }

    @Override
    public boolean onCapture() {
        return false;
    }

    @Override
    public CaptureMode getCurrentMode() {
        // Returns the mode passed at construction, or null if null was passed.
        return mCaptureMode;
    }

    @Override
    public boolean stopCapture() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
