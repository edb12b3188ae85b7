/*
 * Shows the burst-capture progress view on a ModePage for the length of a burst. Resume adds and
 * shows the progress view, hides the shutter button and turns burst sound on. Pause undoes each of
 * these steps: it hides the progress view through hideDelay, brings the shutter back and turns the
 * sound off. Other calls go to the wrapped page.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.SoundParameter;

/**
 * The page showing the burst capture progress.
 */
public class BurstProgressPage implements Page {

    ModePage mPage;
    private CameraContext mCameraContext;

    /**
     * The constructor of BurstProgressPage.
     * @param page The mode page instance.
     */
    public BurstProgressPage(ModePage page) {
        mPage = page;
        // The camera context is read once here so that resume and pause can reach the
        // SoundParameter.
        mCameraContext = page.getUiManager().getCameraContext();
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
        mPage.add(R.layout.camera_burst_progress, R.id.burst_progress_view);
        mPage.getUiManager().showViews(R.id.burst_progress_view);
        mPage.getUiManager().hideViews(R.id.shutter_button);
        mCameraContext.getParameter(SoundParameter.class).playBurstSound(true);
    }

    @Override
    public void pause() {
        // The progress view is hidden through hideDelay rather than hide, while the shutter button
        // is shown straight away.
        mPage.hideDelay(R.id.burst_progress_view, 50);
        mPage.getUiManager().showViews(R.id.shutter_button);
        mCameraContext.getParameter(SoundParameter.class).playBurstSound(false);
    }

    @Override
    public void onParameterChanged(Parameter param, boolean fromUser) {
        mPage.onParameterChanged(param, fromUser);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the back press.
        return false;
    }
}
