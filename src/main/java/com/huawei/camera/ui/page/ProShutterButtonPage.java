/*
 * Wraps a ShutterButtonPage and forwards every Page call to it. Lifecycle, parameter,
 * capture-state and back-key calls go to the page's own methods, while hide and show go to its
 * superHide and superShow.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

public class ProShutterButtonPage implements Page {
    private ShutterButtonPage mPage;

    public ProShutterButtonPage(ShutterButtonPage page) {
        mPage = page;
    }

    @Override
    public void hide() {
        mPage.superHide();
    }

    @Override
    public void show() {
        mPage.superShow();
    }

    @Override
    public void resume() {
        mPage.resume();
    }

    @Override
    public void pause() {
        mPage.pause();
    }

    @Override
    public void onParameterChanged(Parameter newValue, boolean setToDeviceImmediately) {
        mPage.onParameterChanged(newValue, setToDeviceImmediately);
    }

    @Override
    public void onCaptureStateChanged(CaptureState currentState) {
        mPage.onCaptureStateChanged(currentState);
    }

    @Override
    public boolean onBackPressed() {
        return mPage.onBackPressed();
    }
}
