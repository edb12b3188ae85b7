/*
 * Preview page for pro mode. On top of the base resume it adds the pro controls, hides the
 * multi-capture progress text and the popup stubs, and chooses between the pro menu and the
 * multi-capture stub from ShowProAdjustBarParameter. It remembers the last capture state. pause
 * restores the stubs and shows the popup stubs again, except when that state was a timer.
 */
package com.huawei.camera.ui.page;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.TimerState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ShowProAdjustBarParameter;
import com.huawei.camera.ui.UiManager;

/**
 * Preview mode page with pro mode.
 */
public class ProPreviewModePage extends PreviewModePage {

    /**
     * Last state seen by onCaptureStateChanged; null until the first event, which pause treats as
     * not a timer.
     */
    private CaptureState mNewCaptureState;
    private UiManager mUiManager;
    private static final String TAG = "CAMERA3_" + ProPreviewModePage.class.getSimpleName();

    public ProPreviewModePage(ModePage page) {
        super(page);
        mUiManager = page.getUiManager();
    }

    @Override
    public void resume() {
        super.resume();
        mPage.add(R.layout.pro_mode_controls, R.id.pro_menu_stub);
        mPage.hide(R.id.multicapture_progress_bar_textview);
        mUiManager.hideViews(R.id.topPopUpLayerStub, R.id.mode_options_overlay_stub);
        updateProMenuStatus();
    }

    @Override
    public void pause() {
        super.pause();
        restoreViewStatus();
        // During a timer capture the popup stubs stay hidden after pause.
        if (!(mNewCaptureState instanceof TimerState)) {
            mUiManager.showViews(R.id.topPopUpLayerStub, R.id.mode_options_overlay_stub);
        }
    }

    /**
     * Restores the stubs and progress text, but unlike pause leaves the popup stubs alone.
     */
    public void onPause() {
        restoreViewStatus();
    }

    private void restoreViewStatus() {
        mPage.hide(R.id.multi_capture_page_stub);
        mPage.hide(R.id.pro_menu_stub);

        mPage.show(R.id.multicapture_progress_bar_textview);
    }

    @Override
    public void onParameterChanged(Parameter param, boolean refresh) {
        super.onParameterChanged(param, refresh);
        // Only this parameter changes which stub is shown; every other one just goes to the base
        // page.
        if (param instanceof ShowProAdjustBarParameter) {
            updateProMenuStatus();
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        super.onCaptureStateChanged(state);
        mNewCaptureState = state;
    }

    private void updateProMenuStatus() {
        Parameter proShow = mCameraContext.getParameter(ShowProAdjustBarParameter.class);
        if (proShow != null) {
            // "on" shows the pro menu and hides multi-capture; any other value does the reverse.
            // If the parameter is missing, nothing changes.
            if ("on".equals(proShow.get())) {
                mPage.show(R.id.pro_menu_stub);
                mPage.hide(R.id.multi_capture_page_stub);
            } else {
                mPage.hide(R.id.pro_menu_stub);
                mPage.show(R.id.multi_capture_page_stub);
            }
        }
    }
}
