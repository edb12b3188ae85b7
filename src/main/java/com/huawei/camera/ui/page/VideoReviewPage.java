/*
 * Adapts a ReviewPage for video, so that showing or hiding the page also shows or hides its play
 * button. resume and pause also hide and restore the indicator layer around the review. Parameter
 * and capture-state events are ignored, and back presses go to the review page while false is
 * always returned.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;

public class VideoReviewPage implements Page {
    private ReviewPage mReviewPage;

    public VideoReviewPage(ReviewPage reviewPage) {
        mReviewPage = reviewPage;
    }

    @Override
    public void hide() {
        mReviewPage.hide();
        mReviewPage.hidePlayButton();
    }

    @Override
    public void show() {
        mReviewPage.show();
        mReviewPage.showPlayButton();
    }

    @Override
    public void resume() {
        // The indicator layer is hidden before the review is shown, and pause shows it again after
        // the review is hidden.
        mReviewPage.mUiManager.hideLayers(UiManager.LayerId.INDICATOR);
        show();
    }

    @Override
    public void pause() {
        mReviewPage.mUiManager.showLayers(UiManager.LayerId.INDICATOR);
        hide();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {

    }

    @Override
    public void onCaptureStateChanged(CaptureState newState) {

    }

    @Override
    public boolean onBackPressed() {
        mReviewPage.onBackPressed();
        return false;
    }
}
