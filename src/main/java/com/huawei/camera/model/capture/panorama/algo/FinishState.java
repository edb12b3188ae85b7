/*
 * Final algorithm state: on entry it asks the backend to finish and clean up.
 */
package com.huawei.camera.model.capture.panorama.algo;

/**
 * 
 * Describer Panorama algorithm finish.
 */
public class FinishState extends AlgoState {

    public FinishState(AlgoInterface panoramaInterface) {
        super(panoramaInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.finishAlgo();
    }

}
