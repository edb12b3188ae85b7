/*
 * Ends a sweep and writes the result: on resume it stops preview frames, reports the stop, ends
 * the algorithm and saves, and once the picture is saved it moves to FinishState.
 */
package com.huawei.camera2.mode.panorama.algo;

public class SaveState extends AlgoState {

    public SaveState(AlgoInterface algoInterface) {
        super(algoInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.unRegisterPreviewCallBack();
        mAlgoInterface.onPanoramaStopped();
        mAlgoInterface.endAlgo();
        mAlgoInterface.save();
    }

    /**
     * Empty override: a pause while saving does nothing, not even the base class log.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onPictureSaved() {
        mAlgoInterface.onAlgoStateChanged(new FinishState(mAlgoInterface));
    }

}
