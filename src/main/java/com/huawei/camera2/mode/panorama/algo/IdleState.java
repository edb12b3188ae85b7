/*
 * Waiting state before a sweep: a capture press starts the algorithm, and only if startAlgo
 * succeeds does it move to PrepareState and return true.
 */
package com.huawei.camera2.mode.panorama.algo;

public class IdleState extends AlgoState {

    public IdleState(AlgoInterface algoInterface) {
        super(algoInterface);
    }

    @Override
    public boolean onCapture() {
        boolean needStopRepeat = false;
        if (mAlgoInterface.startAlgo()) {
            mAlgoInterface.onAlgoStateChanged(new PrepareState(mAlgoInterface));
            needStopRepeat = true;
        }
        return needStopRepeat;
    }
}
