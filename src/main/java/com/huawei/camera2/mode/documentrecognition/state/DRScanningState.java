/*
 * Scanning state that starts the document detector on entry and stops it on exit, showing a
 * scanning prompt only when auto detection is on. Entry also finishes any capture that the capture
 * flow still marks as in progress, so coming back here after a capture reports completion to that
 * capture's callbacks.
 */
package com.huawei.camera2.mode.documentrecognition.state;

import com.huawei.camera2.mode.documentrecognition.IDocumentRecognitionContext;
import com.huawei.camera2.mode.documentrecognition.mode.DocumentRecognitionCaptureFlowImpl;

public class DRScanningState extends DRUIState {
    private static final String TAG = "OSGI_NCAM_" + DRScanningState.class.getSimpleName();

    private IDocumentRecognitionContext mContext;
    /**
     * Set true at construction and on resume, and false on pause.
     */
    private boolean mIsDetectoring;

    public DRScanningState(IDocumentRecognitionContext context, IDRStateChanger stateChanger) {
        super(stateChanger);
        mContext = context;
        mIsDetectoring = true;
    }

    @Override
    public void onResume() {
        // The instanceof check guards the casts; if the mode uses any other capture flow, this
        // step is skipped.
        if (mContext.getMode().getCaptureFlow() instanceof DocumentRecognitionCaptureFlowImpl &&
                ((DocumentRecognitionCaptureFlowImpl) (mContext.getMode().getCaptureFlow())).getisInCaptureProcessing()) {
            ((DocumentRecognitionCaptureFlowImpl) (mContext.getMode().getCaptureFlow())).reportCaptureProcessCompleted();
        }
        mContext.getDRDetector().onStartDetect();
        showProcessPrompt();
        mIsDetectoring = true;
    }

    @Override
    public void onPause() {
        mContext.getDRDetector().onStopDetect();
        hideProcessPrompt();
        mIsDetectoring = false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void showProcessPrompt() {
        if (mContext.getAutoDetecor()) {
            mContext.showScanningStateTextView();
        }
    }

    private void hideProcessPrompt() {
        if (mContext.getAutoDetecor()) {
            mContext.hideScanningStateTextView();
        }
    }

}
