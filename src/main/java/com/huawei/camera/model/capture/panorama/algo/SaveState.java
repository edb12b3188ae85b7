/*
 * On entry, stops preview callbacks, reports the stop, ends the algorithm and then saves; when the
 * saved picture is reported, it moves to a FinishState built on the same interface.
 */
package com.huawei.camera.model.capture.panorama.algo;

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

    @Override
    public void onPause() {
    }

    @Override
    public void onPictureSaved() {
        mAlgoInterface.onAlgoStateChanged(new FinishState(mAlgoInterface));
    }
}
