package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * A page whose own show and hide do nothing; while resumed it hides the wrapped page.
 */
public class EmptyPage implements Page {
    /**
     * The wrapped page.
     */
    Page mPage;

    public EmptyPage(Page page) {
        mPage = page;
    }

    @Override
    public void hide() {
        // Empty hide
    }

    @Override
    public void show() {
        // Empty show
    }

    @Override
    public void resume() {
        if (mPage != null) {
            mPage.hide();
        }
    }

    @Override
    public void pause() {
        if (mPage != null) {
            mPage.show();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean chain) {
        if (mPage != null) {
            mPage.onParameterChanged(parameter, chain);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        if (mPage != null) {
            mPage.onCaptureStateChanged(state);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here.
        return false;
    }
}
