/*
 * On resume, switches to PreviewState first and only then registers the preview callback, so the
 * state is already set when registration completes.
 */
package com.huawei.camera2.mode.panorama.algo;

public class PrepareState extends AlgoState {

    public PrepareState(AlgoInterface algoInterface) {
        super(algoInterface);
    }

    @Override
    public void onResume() {
        mAlgoInterface.onAlgoStateChanged(new PreviewState(mAlgoInterface));
        mAlgoInterface.registerPreviewCallback();
    }
}
