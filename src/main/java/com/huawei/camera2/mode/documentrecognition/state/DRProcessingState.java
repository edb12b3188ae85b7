/*
 * Processing state that runs the shutter button's loading animation from entry until the state is
 * left.
 */
package com.huawei.camera2.mode.documentrecognition.state;

import com.huawei.camera2.mode.documentrecognition.IDocumentRecognitionContext;

public class DRProcessingState extends DRUIState {

    private IDocumentRecognitionContext mContext;
    public DRProcessingState(IDocumentRecognitionContext context, IDRStateChanger stateChanger) {
        super(stateChanger);
        mContext = context;
    }

    @Override
    public void onResume() {
        mContext.getShutterButtonDrawable().startLoading();
    }

    @Override
    public void onPause() {
        mContext.getShutterButtonDrawable().completeLoading();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so it does not leave processing.
        return true;
    }
}
