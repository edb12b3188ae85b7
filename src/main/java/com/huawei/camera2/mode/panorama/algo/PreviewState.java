/*
 * Active sweep state between captures. onCaptureEnabled starts a CaptureState for the given still.
 * A capture press, going out of bounds, an orientation change, or a close once all requests are
 * taken ends the sweep with SaveState. Exceptions and interrupts cancel instead, and only the
 * exception path clears the pending stills first.
 */
package com.huawei.camera2.mode.panorama.algo;

import com.huawei.camera2.utils.Log;

public class PreviewState extends AlgoState {
    private static final String TAG = "OSGI_NCAM_" + PreviewState.class.getSimpleName();

    public PreviewState(AlgoInterface algoInterface) {
        super(algoInterface);
    }

    @Override
    public void onCaptureEnabled(StillImageData data) {
        mAlgoInterface.onAlgoStateChanged(new CaptureState(mAlgoInterface, data));
    }

    @Override
    public boolean onCapture() {
        Log.d(TAG, "onCapture()");
        mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
        return true;
    }

    @Override
    public void onException() {
        mAlgoInterface.clearStillImageData();
        Log.d(TAG, "onException onAlgoStateChanged(new CancelState");
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt onAlgoStateChanged(new CancelState");
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
    }

    @Override
    public void onOutOfBounder() {
        Log.d(TAG, " onOutOfBounder.");
        mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
    }

    @Override
    public void onCloseAlgo() {
        // A close is ignored while requested stills are outstanding, and the sweep stays in
        // preview.
        if (mAlgoInterface.allRequestHasBeenTaken()) {
            Log.d(TAG, " onCloseAlgo.");
            mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Log.d(TAG, " onOrientationChanged.");
        mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
    }

}
