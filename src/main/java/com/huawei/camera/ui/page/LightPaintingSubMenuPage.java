/*
 * Inflates the light_painting_layer and drives the LightPaintingMenu inside it. resume() fades the
 * menu in; pause() hides it at once and reports the hide through UiDisplayEventParameter, while
 * parameter and capture state changes are ignored. Back is consumed only while the menu is
 * visible, and closing then goes through UiManager.hideMenu.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.menu.LightPaintingMenu;
import com.huawei.camera.util.UIUtil;

/**
 * this class is used to control the sub menu page of the light painting mode.
 */
public class LightPaintingSubMenuPage implements Page {
    private LightPaintingMenu mLightPaintingMenu;

    private UiManager mUiManager;

    private View mLayout;

    private ViewInflater mInflater;

    /**
     * the constructor.
     * 
     * @param uiManager
     *            page's uiManager.
     * @param inflater
     *            page's inflater.
     */
    public LightPaintingSubMenuPage(UiManager uiManager, ViewInflater inflater) {
        mUiManager = uiManager;
        mInflater = inflater;
        // Inflation happens in the constructor, so the menu view exists before the first resume;
        // the null checks below cover a layout without it.
        mLayout = mInflater.inflate(R.layout.light_painting_layer);
        mLightPaintingMenu = (LightPaintingMenu) mLayout.findViewById(R.id.light_painting_menu);
    }

    @Override
    public void resume() {
        show();
    }

    @Override
    public void pause() {
        hideNoAnimation();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean isUiParameter) {
        // do nothing
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        // do nothing
    }

    @Override
    public void hide() {
        if (mLightPaintingMenu != null) {
            // A 300 ms alpha fade out runs while the view becomes INVISIBLE, which keeps its
            // layout space, unlike the GONE used by hideNoAnimation.
            mLightPaintingMenu.startAnimation(UIUtil.alphaAnimation(1.0F, 0.0F,
                    300L, -1));
            mLightPaintingMenu.setVisibility(View.INVISIBLE);
            mLightPaintingMenu.startFadeOutAnimation();
        }
    }

    @Override
    public void show() {
        if (mLightPaintingMenu != null) {
            // The fade in uses 360 ms, longer than the 300 ms fade out.
            mLightPaintingMenu.startAnimation(UIUtil.alphaAnimation(0.0F, 1.0F,
                    360L, -1));
            mLightPaintingMenu.setVisibility(View.VISIBLE);
            mLightPaintingMenu.startFadeInAnimation();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Closing is left to UiManager.hideMenu instead of hiding the menu directly here.
        boolean result = mLightPaintingMenu.getVisibility() == View.VISIBLE;
        if (result) {
            mUiManager.hideMenu();
        }
        return result;
    }

    /**
     * hide the menu without animation.
     */
    public void hideNoAnimation() {
        if (mLightPaintingMenu != null) {
            mLightPaintingMenu.setVisibility(View.GONE);
            // Only this path reports the hide; the animated hide() does not update the display
            // event parameter.
            notifyMenuHide();
        }
    }

    private void notifyMenuHide() {
        CameraContext cameraContext = mUiManager.getCameraContext();
        if (cameraContext != null) {
            Parameter parameter = cameraContext.getCurrentParameter(UiDisplayEventParameter.class);
            if (parameter != null) {
                // Writes 2 into the current UiDisplayEventParameter and pushes it to the camera
                // context; with no context or parameter nothing is reported.
                parameter.set(2);
                cameraContext.setParameter(parameter, true);
            }
        }
    }
}
