/*
 * Decorates a mode page while the timer page is active. Each Page call is forwarded to the wrapped
 * mode page first. Resume then hides the main, assist and indicator layers and the gallery, and in
 * pro mode the filter too. Pause shows them again. The capture mode is cached from each
 * capture-state change so that pause can decide whether to restore the gallery and filter.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureMode;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.pro.ProPhotoMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.util.CameraUtil;

public class TimerPage implements Page {

    private UiManager mUiManager;
    private Page mPage;
    /**
     * Null until the first capture-state change. A null mode is not a ProPhotoMode, so pause then
     * shows the gallery and filter.
     */
    private CaptureMode mCaptureMode;

    public TimerPage(ModePage modePage) {
        mUiManager = modePage.getUiManager();
        mPage = modePage;
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
    }

    @Override
    public void resume() {
        mPage.resume();
        mUiManager.hideLayers(UiManager.LayerId.MAIN, UiManager.LayerId.ASSIST, UiManager.LayerId.INDICATOR);
        mUiManager.hideViews(R.id.gallery_layout);

        // Resume reads pro mode from the camera context, while pause tests the type of the cached
        // capture mode.
        if (CameraUtil.isProMode(mUiManager.getCameraContext())) {
            mUiManager.hideViews(R.id.filter);
        }
    }

    @Override
    public void pause() {
        mPage.pause();
        mUiManager.showLayers(UiManager.LayerId.MAIN, UiManager.LayerId.ASSIST, UiManager.LayerId.INDICATOR);

        if (!(mCaptureMode instanceof ProPhotoMode)) {
            mUiManager.showViews(R.id.gallery_layout);
            mUiManager.showViews(R.id.filter);
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean initial) {
        mPage.onParameterChanged(parameter, initial);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        mPage.onCaptureStateChanged(captureState);
        // Cached after forwarding, so the wrapped page sees the new state before this page records
        // its mode.
        mCaptureMode = captureState.getCurrentMode();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false, without forwarding to the wrapped page.
        return false;
    }

}
