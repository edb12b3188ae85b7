/*
 * Review state that shows the recognition result view while active and hides it when left. A back
 * press goes first to the result view, and the state machine then switches back to scanning.
 */
package com.huawei.camera2.mode.documentrecognition.state;

import android.view.View;

import com.huawei.camera2.mode.documentrecognition.IDocumentRecognitionContext;
import com.huawei.camera2.utils.HandlerThreadUtil;

public class DRReviewState extends DRUIState {

    private IDocumentRecognitionContext mContext;

    public DRReviewState(IDocumentRecognitionContext context, IDRStateChanger stateChanger) {
        super(stateChanger);
        mContext = context;
    }

    @Override
    public void onResume() {
        // Visibility changes are posted to the main thread, so onResume and onPause may be called
        // from any thread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mContext.getDRResultView().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPause() {
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mContext.getDRResultView().setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // let the result view handle back, then return to scanning
        mContext.getDRResultView().onBackPressed();
        mStateChanger.changeState(IDRStateChanger.STATE_SCANNING);
        return true;
    }
}
