/*
 * Holds one ReviewPage inflated from the review frame layout and wraps it per capture state. Video
 * and photo review states first load their result data into the shared page, then wrap it in a
 * video or photo review page. Other states get an EmptyPage.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PhotoReviewState;
import com.huawei.camera.model.capture.video.VideoReviewState;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;

public class ReviewPageFactory {

    private ReviewPage mReviewPage = null;

    public ReviewPageFactory(UiManager uiManager, ViewInflater inflater) {
        mReviewPage = new ReviewPage(uiManager, inflater, R.layout.review_frame);
    }

    public void release() {
        // After release mReviewPage is null: get() then returns an EmptyPage around null, while
        // the text methods would throw.
        mReviewPage.release();
        mReviewPage = null;
    }

    public Page getEmptyPage() {
        return new EmptyPage(mReviewPage);
    }

    public Page get(CaptureState state) {
        Page page;
        if (mReviewPage == null) {
            page = new EmptyPage(mReviewPage);
        } else if (state instanceof VideoReviewState) {
            // Result data is set before wrapping, so the shared page shows this state's thumbnail
            // and data.
            mReviewPage.setResultData(((VideoReviewState) state).getResultData());
            page = new VideoReviewPage(mReviewPage);
        } else if (state instanceof PhotoReviewState) {
            mReviewPage.setResultData(((PhotoReviewState) state).getResultData());
            page = new PhotoReviewPage(mReviewPage);
        } else {
            page = new EmptyPage(mReviewPage);
        }
        return page;
    }

    public void setReviewPageInputText(String aText) {
        mReviewPage.setReviewPageInputText(aText);
    }

    public void setEnteredInputText() {
        mReviewPage.setEnteredInputText();
    }
}
