/*
 * On resume, asks the mode to finish the algorithm; this is the last state reached after saving or
 * cancelling.
 */
package com.huawei.camera2.mode.panorama.algo;

public class FinishState extends AlgoState {

    public FinishState(AlgoInterface algoInterface) {
        super(algoInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.finishAlgo();
    }
}
