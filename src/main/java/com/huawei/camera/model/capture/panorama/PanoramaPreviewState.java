/*
 * Panorama state before capture starts. A capture press tries to start the backend and moves to
 * PanoramaCapturingState when that succeeds.
 */
package com.huawei.camera.model.capture.panorama;

import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.panorama.back.BackPanoramaMode;

/**
 * 
 * Describer panorama being prepared.
 */
public class PanoramaPreviewState extends PanoramaCaptureState {

    public PanoramaPreviewState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public boolean onInterrupt(boolean fromBackPressed) {
        // An interruption that is not a back press stops this state. A back press is never
        // consumed here, so returning false leaves it to other handling.
        if (!fromBackPressed) {
            onStop();
        }
        return false;
    }

    @Override
    public boolean onCapture() {
        boolean result;
        if (((PanoramaMode) mCaptureMode).algoStart()) {
            mCaptureMode.onCaptureStateChanged(((PanoramaMode) mCaptureMode).getState(PanoramaCapturingState.class));
            result = true;
        } else {
            // When the backend fails to start, only a BackPanoramaMode is told capture is
            // available again. Returning false leaves this state in place.
            if (mCaptureMode instanceof BackPanoramaMode) {
                ((BackPanoramaMode) mCaptureMode).setCaptureAvailable(true);
            }
            result = false;
        }
        return result;
    }

}
