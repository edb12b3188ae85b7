/*
 * Base for panorama pages. It forwards hide, show, parameter and capture-state events to a shared
 * ModePage, and on resume hides the top-right popup layer with GONE. Subclasses call the two
 * helper methods, which hide and then show the same five preview controls while leaving the
 * shutter alone.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * An abstract class of panorama page.
 *
 * Manage all of page operations related to panorama mode here.
 */
public abstract class PanoramaPage implements Page {

    /**
     * Package-private so subclasses in this package can add and remove views on the shared page.
     */
    ModePage mPage;
    protected CameraContext mCameraContext;

    /**
     * Initialize the page.
     * @param page Page
     */
    protected PanoramaPage(ModePage page) {
        mPage = page;
        mCameraContext = mPage.getUiManager().getCameraContext();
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
        mPage.hide(R.id.topRightPopUpLayer, View.GONE);
    }

    @Override
    public void pause() {
    }

    @Override
    public void onParameterChanged(Parameter param, boolean refresh) {
        mPage.onParameterChanged(param, refresh);
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        mPage.onCaptureStateChanged(state);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The ids here must match those in showUIInPreviewState, so that a hide followed by a show
     * restores every control.
     */
    protected void hideUIInPreviewStateExceptShutter() {
        mPage.getUiManager().hideViews(
                R.id.bottom_button_groups,
                R.id.review_thumbnail,
                R.id.reverseLayerStub,
                R.id.mode_options_overlay_stub,
                R.id.topPopUpLayerStub);
    }

    protected void showUIInPreviewState() {
        mPage.getUiManager().showViews(
                R.id.bottom_button_groups,
                R.id.review_thumbnail,
                R.id.reverseLayerStub,
                R.id.mode_options_overlay_stub,
                R.id.topPopUpLayerStub);
    }
}
