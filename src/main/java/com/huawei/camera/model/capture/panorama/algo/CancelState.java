/*
 * Entered on cancellation. It unregisters the preview callback, ends the backend and reports the
 * cancel to listeners. It then moves straight to FinishState so cleanup runs.
 */
package com.huawei.camera.model.capture.panorama.algo;

/**
 * 
 * Describer camera algorithm be canceled, prepare return.
 */
public class CancelState extends AlgoState {

    public CancelState(AlgoInterface panoramaInterface) {
        super(panoramaInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.unRegisterPreviewCallBack();
        mAlgoInterface.endAlgo();
        mAlgoInterface.onPanoramaCanceled();
        mAlgoInterface.onAlgoStateChanged(new FinishState(mAlgoInterface));
    }

}
