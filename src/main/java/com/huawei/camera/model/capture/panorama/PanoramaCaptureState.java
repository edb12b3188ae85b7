package com.huawei.camera.model.capture.panorama;

import com.huawei.camera.model.capture.AbstractCaptureState;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.util.Log;

/**
 * 
 * Describer located Panorama state, for example: preview and capturing.
 *
 */
public abstract class PanoramaCaptureState extends AbstractCaptureState implements PanoramaEventListener {
    /**
     * Tag shared by every panorama state, so log lines name the concrete subclass through
     * getClassName().
     */
    private static final String TAG = "CAMERA3_" + PanoramaCaptureState.class.getSimpleName();

    /**
     * Each state is bound to one capture mode; subclasses cast it to PanoramaMode, so that is the
     * only kind of mode they accept.
     */
    public PanoramaCaptureState(CaptureMode captureMode) {
        super(captureMode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called when the stitch algorithm have created the extending panorama image.
     */
    @Override
    public void onPanoramaStopped() {
        Log.d(TAG, "Call onPanoramaStopped in " + getClassName());
    }

    /**
     * Called when the stitch algorithm have created the actual panorama image.
     */
    @Override
    public void onPanoramaFinished() {
        Log.d(TAG, "Call onPanoramaFinished in " + getClassName());
    }

    /**
     * Called when the stitch algorithm was canceled.
     */
    @Override
    public void onPanoramaCanceled() {
        Log.d(TAG, "Call onPanoramaCanceled in " + getClassName());
    }

    /**
     * Called when the stitch algorithm is ready to take a still image.
     */
    @Override
    public void onCaptureAvailable(){
        Log.d(TAG, "Call onCaptureAvailable in " + getClassName());
    }

    /**
     * called when capture mode was interrupted.
     *
     * @param fromBackPressed - true: the interruption was caused by a BackKey Press event
     * false: otherwise
     */
    public boolean onInterrupt(boolean fromBackPressed) {
        Log.d(TAG, "Call onInterrupt in " + getClassName());
        return false;
    }

    /**
     * Called on the display event that PanoramaMode treats as focus loss; here it only logs.
     */
    public void onFocusLost(){
        Log.d(TAG, "onFocusLost in " + getClassName());
    }
}
