/*
 * State while the stitched panorama is being saved. When the backend reports it has finished, the
 * mode returns to PanoramaPreviewState.
 */
package com.huawei.camera.model.capture.panorama;

import com.huawei.camera.model.capture.CaptureMode;

/**
 * Describer PanoramaState indicate the picture being saved.
 * 
 */
public class PanoramaSavingState extends PanoramaCaptureState {

    public PanoramaSavingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPanoramaFinished() {
        mCaptureMode.onCaptureStateChanged(((PanoramaMode) mCaptureMode).getState(PanoramaPreviewState.class));
    }

    @Override
    public boolean onInterrupt(boolean fromBackPressed) {
        // Back presses are consumed, returning true, while saving. Any other interruption goes to
        // the base class, which only logs and returns false.
        if (fromBackPressed) {
            return true;
        } else {
            return super.onInterrupt(fromBackPressed);
        }
    }

}
