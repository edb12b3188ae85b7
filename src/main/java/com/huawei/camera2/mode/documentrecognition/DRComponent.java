/*
 * Drives the document recognition UI through four states: scanning, processing, review and idle.
 * Callers switch state by number through changeState, which pauses the old state and resumes the
 * new one; each state object is built on first use and reused after. A capture shows the
 * full-screen result page and enters processing. A returned bitmap moves to review and starts the
 * result animation. When that animation ends, the result view calls onResult, which hides the
 * page, completes the capture in the flow and returns to scanning.
 */
package com.huawei.camera2.mode.documentrecognition;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.mode.documentrecognition.mode.DocumentRecognitionCaptureFlowImpl;
import com.huawei.camera2.mode.documentrecognition.state.DRIdleState;
import com.huawei.camera2.mode.documentrecognition.state.DRProcessingState;
import com.huawei.camera2.mode.documentrecognition.state.DRReviewState;
import com.huawei.camera2.mode.documentrecognition.state.DRScanningState;
import com.huawei.camera2.mode.documentrecognition.state.DRUIState;
import com.huawei.camera2.mode.documentrecognition.state.IDRStateChanger;
import com.huawei.camera2.mode.documentrecognition.state.IDRUIState;
import com.huawei.camera2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DRComponent extends RelativeLayout implements DRResultView.ResultEndCallback, IDRStateChanger {
    private static final String TAG = "OSGI_NCAM_" + DRComponent.class.getSimpleName();

    /**
     * Null until the first changeState; after that it is always one of the four cached state
     * objects.
     */
    private IDRUIState mCurrentState;
    private IDocumentRecognitionContext mContext;
    private DRScanningState mScanningState;
    private DRProcessingState mProcessState;
    private DRReviewState mReviewState;
    private DRIdleState mIdleState;
    /**
     * Posts the full-screen show and hide onto the main looper, so callers on any thread get them
     * run there in call order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DRComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContext(IDocumentRecognitionContext context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Registers this component as the result view's end callback each time, then enters scanning,
     * unless the current state is processing, which is kept until its result arrives. An inactive
     * context changes nothing.
     */
    public void resume(){

        if (mContext.isActive()) {
            mContext.getDRResultView().setResultCallback(this);
            if (mCurrentState == null
                    || !(mCurrentState instanceof DRProcessingState)) {
                changeState(1);
            }
        } else {
            Log.w(TAG, "isActive == false");
        }
    }

    /**
     * Goes idle unless no state has been set yet or processing is under way; a processing state is
     * left to end through the result path.
     */
    public void pause(){
        if (mCurrentState != null
                && !(mCurrentState instanceof DRProcessingState)) {
            changeState(0);
        }
    }

    /**
     * A null bitmap enters or keeps processing and shows nothing. Otherwise the bitmap goes to the
     * result view, review is entered, and the drop-in and fade-out animation starts, whose end
     * leads back to onResult.
     */
    public void showResult(Bitmap result) {
        if (result == null) {
            changeState(2);
        } else {
            if (mContext.getDRResultView() !=null) {
                mContext.getDRResultView().showResult(result);
            }
            changeState(3);
            mContext.getDRResultView().startAnimation();
        }
    }

    /**
     * The full-screen page is posted and so appears after this returns, while processing is
     * entered at once.
     */
    public void showProgressBar() {
        showFullScreenView();
        changeState(2);
    }

    /**
     * Lets the current state decide; with no state yet it reports the press as unhandled.
     */
    public boolean onBackPressed(){
        boolean ret = false;
        if (mCurrentState != null) {
            ret = mCurrentState.onBackPressed();
        }
        return ret;
    }

    /**
     * Moving from processing back to scanning is only logged, not blocked. Asking for the state
     * that is already current does nothing, so its onResume is not run twice; otherwise the old
     * state's onPause always runs before the new state's onResume.
     */
    @Override
    public void changeState(int state) {
        IDRUIState newState = getState(state);
        if (mCurrentState instanceof DRProcessingState
                && newState instanceof DRScanningState) {
            Log.w(TAG, "changeState roll back");
        }
        if (mCurrentState == newState) {
            Log.w(TAG, "changeState same state : " + mCurrentState);
        } else {
            if (mCurrentState != null) {
                mCurrentState.onPause();
            }

            Log.i(TAG, "changeState from : " + mCurrentState + " to : " + newState);
            mCurrentState = newState;
            mCurrentState.onResume();
        }
    }

    // 1 scanning, 2 processing, 3 review, anything else idle
    private IDRUIState getState(int state) {
        // Each state is built once and cached in its field, so later switches get the same object
        // back, which is what lets changeState spot a no-op change by reference.
        DRUIState uiState;
        switch (state) {
            case 2:
                if (mProcessState == null) {
                    mProcessState = new DRProcessingState(mContext,this);
                }
                uiState = mProcessState;
                break;
            case 3:
                if (mReviewState == null) {
                    mReviewState = new DRReviewState(mContext, this);
                }
                uiState = mReviewState;
                break;
            case 1:
                if (mScanningState == null) {
                    mScanningState = new DRScanningState(mContext, this);
                }
                uiState = mScanningState;
                break;
            default:
                if (mIdleState == null) {
                    // Idle is built with only the state changer, not the recognition context.
                    mIdleState = new DRIdleState(this);
                }
                uiState = mIdleState;
                break;
        }
        return uiState;
    }

    @Override
    public void onResult() {
        hideFullScreenView();
        if (mContext.isActive()) {
            resultShowEnd2ChangeState();
        }
    }

    /**
     * When the mode's capture flow is the document recognition flow and it still reports a capture
     * in progress, that flow is told the capture is complete before scanning resumes; any other
     * flow goes straight back to scanning.
     */
    public void resultShowEnd2ChangeState() {
        if (mContext.getMode().getCaptureFlow() instanceof DocumentRecognitionCaptureFlowImpl) {
            Log.d(TAG, "reportCaptureProcessCompleted");
            if (((DocumentRecognitionCaptureFlowImpl)mContext.getMode().getCaptureFlow())
                    .getisInCaptureProcessing()) {
                Log.d(TAG, "isInCaptureProcessing == true");
                ((DocumentRecognitionCaptureFlowImpl)mContext.getMode().getCaptureFlow())
                        .reportCaptureProcessCompleted();
            }
        }
        changeState(1);
    }

    @Override
    public void onWindowFocusChanged (boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Log.d(TAG, "onWindowFocusChanged hasWindowFocus == " + hasWindowFocus);
        if (hasWindowFocus) {
            Log.d(TAG, "onWindowFocusChanged hasWindowFocus resume()");
            resume();
        } else {
            Log.d(TAG, "onWindowFocusChanged lost WindowFocus pause()");
            pause();
        }
    }

    private void showFullScreenView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The page wraps the result view with no preview, no capture and no event
                // handling. It asks to hide no main UI areas, hides itself on pause and consumes
                // back presses.
                DRComponent.this.mContext.getUIController().showFullScreenView
                        (new FullScreenView() {
                            @Override
                            public View getView() {
                                return DRComponent.this.mContext.getDRResultView();
                            }

                            @Override
                            public boolean isNeedDisableFlash() {
                                return false;
                            }
                            @Override
                            public boolean hasPreview() {
                                return false;
                            }

                            @Override
                            public boolean isEnableCapture() {
                                return false;
                            }

                            @Override
                            public boolean canAcceptEvent() {
                                return false;
                            }

                            @Override
                            public void onVisibilityChanged(int visibility) {

                            }

                            @Override
                            public boolean isHideOnPause() {
                                return true;
                            }

                            @Override
                            public List<MainUiAears> needHideAreas() {
                                List<MainUiAears> hideAreas = new ArrayList<>();
                                hideAreas.add(MainUiAears.NONE);
                                return hideAreas;
                            }

                            @Override
                            public boolean onBackPressed() {
                                return true;
                            }
                        });
            }
        });
    }

    private void hideFullScreenView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DRComponent.this.mContext.getUIController().hideFullScreenView();
            }
        });
    }
}
