package com.huawei.camera.model.capture.panorama.algo;

/**
 * 
 * Describer camera algorithm preview.
 *
 */
public class PreviewState extends AlgoState {

    public PreviewState(AlgoInterface panoramaInterface) {
        super(panoramaInterface);
    }

    /***
     * Called when a still image can be captured; switches to the capture state.
     */
    @Override
    public void onCaptureEnabled(StillImageData imageData) {
        mAlgoInterface.onAlgoStateChanged(new CaptureState(mAlgoInterface, imageData));
    }

    @Override
    public boolean onCapture() {
        // Capturing while in preview stops the sweep and saves what has been stitched.
        mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
        return true;
    }

    @Override
    public void onException() {
        mAlgoInterface.clearStillImageData();
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
    }

    @Override
    public void onInterrupt() {
        mAlgoInterface.onAlgoStateChanged(new CancelState(mAlgoInterface));
    }

    @Override
    public void onOutOfBounder() {
        mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
    }

    @Override
    public void onCloseAlgo() {
        // Closing saves only when no still request is outstanding; otherwise the algorithm stays
        // in preview.
        if (mAlgoInterface.allRequestHasBeenTaken()) {
            mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
        }
    }

    /***
     * An orientation change stops capturing and saves what has been captured.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        mAlgoInterface.onAlgoStateChanged(new SaveState(mAlgoInterface));
    }
}
