/*
 * Shows a watermark menu layout that is inflated on the first resume and then switched between
 * VISIBLE and GONE; pause only hides it. Back presses go to the WMComponent found in the activity
 * under the waterMarkMenu id, and only while the UI manager reports that the menu page is shown.
 */
package com.huawei.camera.ui.page;

import android.app.Activity;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.watermark.ui.WMComponent;

/**
 * WaterMarkMenuPage display water mark menu page
 */
public class WaterMarkMenuPage implements Page {

    /**
     * Stays null until the first resume, so hide, hideNoAnimation and show must not be called
     * before it.
     */
    private View mLayout = null;
    private UiManager mUiManager = null;
    private int mLayoutId = -1;
    private ViewInflater mViewInflater;

    /**
     * the constructor for WaterMarkMenuPage
     * 
     * @param uiManager
     *            ui manager
     * @param layoutId
     *            layout id
     * @param inflater
     *            view inflater
     * 
     */
    public WaterMarkMenuPage(UiManager uiManager, int layoutId,
            ViewInflater inflater) {
        mUiManager = uiManager;
        mLayoutId = layoutId;
        mViewInflater = inflater;
    }

    @Override
    public void hide() {
        mLayout.setVisibility(View.GONE);
    }

    public void hideNoAnimation() {
        mLayout.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void resume() {
        // Inflation happens only once, and later resumes reuse the same view.
        if (mLayout == null) {
            mLayout = mViewInflater.inflate(mLayoutId);
        }
        show();
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState newState) {
    }

    @Override
    public boolean onBackPressed() {
        // Returns false without touching the activity when there is no UI manager or the menu is
        // not shown.
        if (mUiManager == null || !mUiManager.isWaterMarkMenuPageShown()) {
            return false;
        }
        final Activity activity = mUiManager.getCameraContext().getActivity();
        WMComponent wmMenuComponent = (WMComponent) activity
                .findViewById(R.id.waterMarkMenu);
        if (wmMenuComponent != null) {
            // The component's own result decides whether the back press was handled. If no
            // component with that id exists, the result is false.
            return wmMenuComponent.onBackPressed();
        }
        return false;
    }

}
