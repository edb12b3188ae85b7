/*
 * Shows the front panorama help over the mode page and blocks capture while the help is shown.
 * Resume registers a capture checker on the shutter that always answers false, shows the help
 * component and background, and hides the luma seek bar when beauty is supported; pause undoes
 * each of these. The help and shutter views are looked up once in the constructor, so they must
 * already exist in the mode page when it is built. Show, hide, parameter changes and capture state
 * changes are passed on to the mode page.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.panorama.frontPanorama.FrontPanoramaHelpComponent;
import com.huawei.camera.ui.element.AbstractHwSeekBarPlus;

public class FrontPanoramaHelpPage implements Page {

    // To avoid capture during panorama help
    private ShutterButton.CaptureAvailableChecker mCaptureAvailableChecker = new ShutterButton.CaptureAvailableChecker() {
        @Override
        public boolean isCaptureAvailable() {
            // Always false, so the shutter refuses to capture for as long as this checker is
            // registered.
            return false;
        }
    };
    private FrontPanoramaHelpComponent mFrontPanoramaHelpComponent;
    private ShutterButton mShutterButton;
    private ModePage mPage;

    /**
     * The help component is cast and used without a null check in resume and pause, so the view
     * must be found here; a missing shutter view only skips the checker.
     */
    public FrontPanoramaHelpPage(ModePage mPage) {
        this.mPage = mPage;
        this.mFrontPanoramaHelpComponent = (FrontPanoramaHelpComponent) this.mPage
                .findViewById(R.id.front_panorama_help);
        mShutterButton = (ShutterButton) mPage.findViewById(R.id.shutter_photo);
    }

    @Override
    public void hide() {
        this.mPage.hide();
    }

    @Override
    public void show() {
        this.mPage.show();
    }

    @Override
    public void resume() {
        if (mShutterButton != null) {
            mShutterButton.addCaptureAvailableChecker(mCaptureAvailableChecker);
        }
        mPage.getUiManager().showViews(R.id.panorama_background_layout);
        mPage.show(R.id.front_panorama_help);
        mFrontPanoramaHelpComponent.show();
        // hide beauty LumaSeekBar when support
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            // The seek bar is hidden twice, both as a page view and through the seek bar's own
            // hide; pause shows it both ways again.
            mPage.hide(R.id.luma_seek_bar);
            AbstractHwSeekBarPlus seekBar = (AbstractHwSeekBarPlus) mPage
                    .getUiManager().findViewById(R.id.luma_seek_bar);
            seekBar.hide();
        }
    }

    @Override
    public void pause() {
        if (mShutterButton != null) {
            mShutterButton
                    .removeCaptureAvailableChecker(mCaptureAvailableChecker);
        }
        mPage.hide(R.id.front_panorama_help);
        mFrontPanoramaHelpComponent.hide();
        // show beauty LumaSeekBar when support
        if (FrontPanoramaMode.isFrontPanoramaBeautySupport()) {
            mPage.show(R.id.luma_seek_bar);
            AbstractHwSeekBarPlus seekBar = (AbstractHwSeekBarPlus) mPage
                    .getUiManager().findViewById(R.id.luma_seek_bar);
            seekBar.show();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean chain) {
        mPage.onParameterChanged(parameter, chain);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back press is not handled by this page.
        return false;
    }
}
