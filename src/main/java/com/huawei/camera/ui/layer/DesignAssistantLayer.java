/*
 * Wraps one DesignAssistantPage created at construction and never replaced; only resume, pause and
 * parameter changes reach it. Show, hide and capture state changes do nothing, the camera switch
 * and capture mode switch callbacks are empty, and the back key is never consumed.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.CameraSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.page.DesignAssistantPage;
import com.huawei.camera.ui.page.Page;

public class DesignAssistantLayer implements CameraSwitchAnimationEventListener,
        CaptureModeSwitchEventListener, Layer {

    private Page mPage;

    /**
     * The page is built directly from the camera context rather than taken from a page factory, so
     * there is no empty-page state.
     */
    public DesignAssistantLayer(CameraContext cameraContext) {
        this.mPage = new DesignAssistantPage(cameraContext);
    }

    @Override
    public void onResume() {
        mPage.resume();
    }

    @Override
    public void onPause() {
        mPage.pause();
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
        mPage.onParameterChanged(parameter, setToDevice);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {

    }

    @Override
    public void onCameraSwitchAnimationStart() {

    }

    @Override
    public void onCameraSwitchAnimationFinish() {

    }

    @Override
    public void onCaptureModeSwitchStart(boolean animation) {

    }

    @Override
    public void onCaptureModeSwitchFinish(boolean animation) {

    }
}
