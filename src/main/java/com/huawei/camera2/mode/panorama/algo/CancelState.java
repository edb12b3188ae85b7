/*
 * On resume, tears down an aborted sweep: it stops preview frames, ends the algorithm and reports
 * the cancel, then moves to FinishState.
 */
package com.huawei.camera2.mode.panorama.algo;

public class CancelState extends AlgoState {

    public CancelState(AlgoInterface algoInterface) {
        super(algoInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.unRegisterPreviewCallBack();
        mAlgoInterface.endAlgo();
        mAlgoInterface.onPanoramaCanceled();
        mAlgoInterface.onAlgoStateChanged(new FinishState(mAlgoInterface));
    }
}
