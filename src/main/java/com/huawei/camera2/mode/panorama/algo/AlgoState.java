/*
 * Base state of the panorama capture state machine. Each event hook only logs the event with the
 * concrete state's name, and onCapture returns false, so a subclass overrides just the events it
 * reacts to. A state moves on by passing a new state to onAlgoStateChanged on the AlgoInterface it
 * was built with.
 */
package com.huawei.camera2.mode.panorama.algo;

import com.huawei.camera2.utils.Log;

public class AlgoState {
    private static final String TAG = "OSGI_NCAM_" + AlgoState.class.getSimpleName();

    public AlgoState(AlgoInterface algoInterface) {
        mAlgoInterface = algoInterface;
    }

    protected AlgoInterface mAlgoInterface;

    /**
     * run in onResume phase
     */
    public void onResume() {
        Log.d(TAG, String.format("Call onResume in %s.", getClassName()));
    }

    /**
     * run in onPause phase
     */
    public void onPause() {
        Log.d(TAG, String.format("Call onPause in %s.", getClassName()));
    }

    /**
     * run in onInterrupt phase
     */
    public void onInterrupt() {
        Log.d(TAG, String.format("Call onInterrupt in %s.", getClassName()));
    }

    /**
     * run in user click capture button
     */
    public boolean onCapture() {
        Log.d(TAG, String.format("Call onCapture in %s.", getClassName()));
        // False tells the caller the press was not consumed; IdleState returns true only when
        // startAlgo succeeds, and PreviewState always returns true.
        return false;
    }

    public void onCaptureEnabled(StillImageData data) {
        Log.d(TAG, String.format("Call onCaptureEnabled in %s.", getClassName()));
    }

    public void onException() {
        Log.d(TAG, String.format("Call onException in %s.", getClassName()));
    }

    public void onPictureSaved() {
        Log.d(TAG, String.format("Call onPictureSaved in %s.", getClassName()));
    }

    protected String getClassName() {
        // getClass resolves at runtime, so a CaptureState instance logs as CaptureState, not
        // AlgoState.
        return this.getClass().getSimpleName();
    }

    /**
     * close algo
     */
    public void onCloseAlgo() {
        Log.d(TAG, String.format("Call closeAlgo in %s.", getClassName()));
    }

    public void onOutOfBounder() {
        Log.d(TAG, String.format("Call onOutOfBounder in %s.", getClassName()));
    }

    public void onOrientationChanged(int orientation) {
        Log.d(TAG, String.format("Call onOrientationChanged in %s.", getClassName()));
    }

    public void handlImageReaderData(byte[] data) {
        Log.d(TAG, String.format("Call handlImageReaderData in %s.", getClassName()));
    }

    public void cleanTakePictureTimeOutMessage() {
        Log.d(TAG, String.format("Call cleanTakePictureTimeOutMessage in %s.", getClassName()));
    }
}
