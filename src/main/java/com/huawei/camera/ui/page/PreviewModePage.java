/*
 * Base preview page over a shared ModePage. resume decides whether the review thumbnail is shown,
 * shows the popup and mode-option stubs unless the UiManager reports a colour text screen, hides
 * the top-right popup layer, and requests a new layout of the page and its bottom button group.
 * Parameter and capture-state events are forwarded unchanged, and back is never consumed.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.menu.SwitchToGalleryParameter;
import com.huawei.camera.util.Log;

/**
 * Preview mode page.
 */
public class PreviewModePage implements Page {

    protected ModePage mPage;
    protected CameraContext mCameraContext;
    private static final String TAG = "CAMERA3_" + PreviewModePage.class.getSimpleName();

    public PreviewModePage(ModePage page) {
        mPage = page;
        mCameraContext = page.getUiManager().getCameraContext();
    }

    @Override
    public void hide() {
        mPage.hide();
    }

    @Override
    public void show() {
        mPage.show();
        // A new layout is requested so the page is measured again after becoming visible.
        mPage.getView().requestLayout();
    }

    @Override
    public void resume() {
        Log.d(TAG, "resume");
        if (mPage == null) {
            Log.e(TAG, "FATAL: PreviewModePage's mPage is null.");
            return;
        }
        // The thumbnail is hidden only when switch-to-gallery is "off", an entry parameter exists,
        // and it is not a lock-screen post intent. So "off" together with a lock-screen intent
        // still shows it.
        if ("off".equals(mCameraContext
                .getCurrentParameter(SwitchToGalleryParameter.class).get())
                && mCameraContext.getParameter(CameraEntryParameter.class) != null
                && !mCameraContext.getParameter(CameraEntryParameter.class)
                        .isLockScreenPostIntent()) {
            mPage.hide(R.id.review_thumbnail);
        } else {
            mPage.show(R.id.review_thumbnail);
        }
        if (!mPage.getUiManager().isColourTextscreen()) {
            mPage.getUiManager().showViews(R.id.topPopUpLayerStub, R.id.mode_options_overlay_stub);
        }
        mPage.hide(R.id.topRightPopUpLayer, View.GONE);
        mPage.getView().requestLayout();
        View bottomButtons = mPage.getView().findViewById(
                R.id.bottom_button_groups);
        // The layout must contain bottom_button_groups; its layout is requested separately from
        // the page's.
        bottomButtons.requestLayout();
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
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
}
