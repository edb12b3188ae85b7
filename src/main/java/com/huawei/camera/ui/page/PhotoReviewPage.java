/*
 * Wraps a ReviewPage for photos. resume runs the review page's resume, hides the indicator layer
 * and shows the page; pause reverses each step. Back presses are passed to the review page, but
 * false is returned whatever it does with them.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;

/**
 * Photo review page.
 */

public class PhotoReviewPage implements Page {

    ReviewPage mReviewPage;

    public PhotoReviewPage(ReviewPage page) {
        mReviewPage = page;
    }

    @Override
    public void hide() {
        mReviewPage.hide();
    }

    @Override
    public void show() {
        mReviewPage.show();
    }

    @Override
    public void resume() {
        mReviewPage.resume();
        // Reads the review page's UiManager field directly, so ReviewPage must have it set before
        // resume.
        mReviewPage.mUiManager.hideLayers(UiManager.LayerId.INDICATOR);
        show();
    }

    @Override
    public void pause() {
        mReviewPage.pause();
        mReviewPage.mUiManager.showLayers(UiManager.LayerId.INDICATOR);
        hide();
    }

    @Override
    public void onParameterChanged(Parameter param, boolean refresh) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
    }

    @Override
    public boolean onBackPressed() {
        mReviewPage.onBackPressed();
        return false;
    }

}
