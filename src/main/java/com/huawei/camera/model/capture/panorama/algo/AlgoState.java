package com.huawei.camera.model.capture.panorama.algo;

import com.huawei.camera.util.Log;

/**
 * 
 * Describer the panorama algorithm state, the base class of a state in
 * algorithm state machine.
 */
public class AlgoState {

    protected AlgoInterface mAlgoInterface;
    private static final String TAG = "CAMERA3_" + AlgoState.class.getSimpleName();

    /**
     * States are rebuilt for each transition, and every one shares the same AlgoInterface.
     */
    public AlgoState(AlgoInterface panoramaInterface) {
        mAlgoInterface = panoramaInterface;
    }

    /**
     * Called when this state becomes the current algorithm state.
     */
    public void onResume() {
        Log.d(TAG, String.format("Call onResume in %s.", getClassName()));
    }

    /**
     * Called when pause in Algo mode.
     */
    public void onPause() {
        Log.d(TAG, String.format("Call onPause in %s.", getClassName()));
    }

    /**
     * Called when interrupted in Algo mode.
     */
    public void onInterrupt() {
        Log.d(TAG, String.format("Call onInterrupt in %s.", getClassName()));
    }

    /**
     * Called when capture button clicked in Algo mode.
     */
    public boolean onCapture() {
        Log.d(TAG, String.format("Call onCapture in %s.", getClassName()));
        return true;
    }

    /**
     * Called when a capture request is sent.
     */
    public void onCaptureEnabled(StillImageData imageData) {
        Log.d(TAG, String.format("Call onCaptureEnabled in %s.", getClassName()));
    }

    /**
     * Called when a exception is thrown in capture process
     */
    public void onException() {
        Log.d(TAG, String.format("Call onException in %s.", getClassName()));
    }

    /**
     * Called when picture is saved
     */
    public void onPictureSaved() {
        Log.d(TAG, String.format("Call onPictureSaved in %s.", getClassName()));
    }

    /**
     * Called to capture the class name
     */
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Called when algorithm is ready to quit.
     */
    public void onCloseAlgo() {
        Log.d(TAG, String.format("Call closeAlgo in %s.", getClassName()));
    }

    /**
     * Called when algorithm detects an out of bounder error during capturing.
     */
    public void onOutOfBounder() {
        Log.d(TAG, String.format("Call onOutOfBounder in %s.", getClassName()));
    }

    /**
     * Ignored by default; capture and preview states react to orientation changes.
     */
    public void onOrientationChanged(int orientation) {
        Log.d(TAG, String.format("Call onOrientationChanged in %s.", getClassName()));
    }
}
