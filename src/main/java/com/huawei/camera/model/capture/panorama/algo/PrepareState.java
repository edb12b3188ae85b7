/*
 * On entry, registers the preview callback so preview data reaches the backend, then immediately
 * hands over to PreviewState.
 */
package com.huawei.camera.model.capture.panorama.algo;

/**
 * 
 * Describer camera algorithm preparation.
 */
public class PrepareState extends AlgoState {

    public PrepareState(AlgoInterface panoramaInterface) {
        super(panoramaInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.registerPreviewCallback();
        mAlgoInterface.onAlgoStateChanged(new PreviewState(mAlgoInterface));
    }
}
