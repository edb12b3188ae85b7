package com.huawei.camera.model.capture.panorama;

import com.huawei.camera.model.capture.CaptureMode;

/**
 * Describer located the Panorama state that the capture is ongoing.
 * 
 */
public class PanoramaCapturingState extends PanoramaCaptureState {

    /**
     * This state exists only while the stitch algorithm is running.
     */
    public PanoramaCapturingState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        // Exposure and white balance stay locked for the whole sweep so the stitched frames match;
        // onStop releases both locks again.
        super.onStart();
        ((PanoramaMode) mCaptureMode).setAutoExposureLock(true);
        ((PanoramaMode) mCaptureMode).setAutoWhiteBalanceLock(true);
    }

    @Override
    public void onStop() {
        // The locks must be released whenever this state is left, or preview would stay locked in
        // the other states.
        super.onStop();
        ((PanoramaMode) mCaptureMode).setAutoExposureLock(false);
        ((PanoramaMode) mCaptureMode).setAutoWhiteBalanceLock(false);
    }

    /**
     * This CaptureState corresponds to a ongoing capture process. The call to onCapture stops the
     * stitch algorithm.
     */
    @Override
    public boolean onCapture() {
        ((PanoramaMode) mCaptureMode).algoStop();
        // The capture request is always reported as handled; the state changes later, when the
        // algorithm calls back.
        return true;
    }

    /**
     * Called when the stitch algorithm have created the extending panorama image.
     */
    @Override
    public void onPanoramaStopped() {
        // A stopped algorithm still produces an image, so the mode moves to saving rather than
        // back to preview.
        mCaptureMode.onCaptureStateChanged(((PanoramaMode) mCaptureMode).getState(PanoramaSavingState.class));
    }

    @Override
    public void onPanoramaCanceled() {
        mCaptureMode.onCaptureStateChanged(((PanoramaMode) mCaptureMode).getState(PanoramaPreviewState.class));
    }

    /**
     * Tells the algorithm about the interruption and then notifies the device that capture
     * stopped; returning true consumes a back press.
     */
    @Override
    public boolean onInterrupt(boolean fromBackPressed) {
        ((PanoramaMode) mCaptureMode).onInterrupt();
        ((PanoramaMode) mCaptureMode).notifyCaptureStop();
        return true;
    }

    /**
     * Losing focus ends the sweep through the same path as a user stop.
     */
    @Override
    public void onFocusLost(){
        ((PanoramaMode) mCaptureMode).stopCapture();
    }
}
