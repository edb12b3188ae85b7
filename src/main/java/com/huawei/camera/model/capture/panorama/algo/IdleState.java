/*
 * Resting algorithm state. A capture press starts the backend and moves to PrepareState only if
 * startAlgo succeeds; if it fails, the method returns false and the state stays idle.
 */
package com.huawei.camera.model.capture.panorama.algo;

/**
 * 
 * Describer camera is the idle state.
 */
public class IdleState extends AlgoState {

    public IdleState(AlgoInterface panoramaInterface) {
        super(panoramaInterface);
    }

    @Override
    public boolean onCapture() {
        boolean result;
        if (mAlgoInterface.startAlgo()) {
            mAlgoInterface.onAlgoStateChanged(new PrepareState(mAlgoInterface));
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
