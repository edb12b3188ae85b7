/*
 * A ModePage whose view is a WMComponent. Showing and hiding are passed to the component's onShow
 * and onHide instead of changing view visibility. On construction it sets the inflate status
 * parameter to "Finish" and starts hidden. Parameter changes first go through the base handling
 * and are then passed to the component's WatermarkDelegate: the screen orientation is rounded, a
 * preview size is combined with the screen size into a layout array, and a display event of 2 lets
 * watermark data show. Back presses reach the component only while the watermark menu page is not
 * shown.
 */
package com.huawei.camera.ui.page;

import android.hardware.Camera;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.capture.watermark.parameter.WaterMarkPageInflateStatusParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.PreviewSizeParameter;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.UiDisplayEventParameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.Util;
import com.huawei.camera.util.WaterMarkUtil;
import com.huawei.watermark.WatermarkDelegate;
import com.huawei.watermark.ui.WMComponent;

/**
 * WaterMarkPage shows the water mark component in water mark mode
 */
public class WaterMarkPage extends ModePage {

    private static final String TAG = "CAMERA3_" + WaterMarkPage.class.getSimpleName();
    /**
     * Cast from getView(), so the layout root must be a WMComponent or the constructor fails.
     */
    WMComponent mWmComponent;

    /**
     * the constructor for WaterMarkPage
     * 
     * @param uiManager
     *            ui manager
     * @param layoutId
     *            layout id
     * @param inflater
     *            view inflater
     * 
     */
    public WaterMarkPage(UiManager uiManager, ViewInflater inflater, int layoutId) {
        super(uiManager, inflater, layoutId);
        mWmComponent = (WMComponent) getView();
        // Without a camera context, the inflate status parameter is left unchanged.
        if (uiManager.getCameraContext() != null) {
            WaterMarkPageInflateStatusParameter pageInflateStatusParameter = uiManager
                    .getCameraContext().getParameter(
                            WaterMarkPageInflateStatusParameter.class);
            pageInflateStatusParameter.set("Finish");
            uiManager.getCameraContext().setParameter(
                    pageInflateStatusParameter, false);
        }
        // The page starts hidden, and resume shows it.
        hide();
    }

    @Override
    public void hide() {
        if (mWmComponent != null) {
            mWmComponent.onHide();

        }
    }

    @Override
    public void show() {
        if (mWmComponent != null) {
            mWmComponent.onShow();
        }
    }

    @Override
    public void resume() {
        show();
        // keep the effect view above the water mark component
        View effectView = mWmComponent.getRootView().findViewById(R.id.effect_view);
        if (effectView != null) {
            effectView.bringToFront();
        }
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        super.onParameterChanged(parameter, setToDeviceImmediately);
        if (mWmComponent != null) {
            WatermarkDelegate watermark = mWmComponent.getWatermarkDelegate();
            if (watermark != null) {
                if (parameter instanceof ScreenOrientationParameter) {
                    int orientation = ((ScreenOrientationParameter) parameter)
                            .get();
                    // The raw orientation is rounded by Util.roundOrientation and then passed to
                    // the delegate together with a second argument of 1.
                    int orientationTemp = Util.roundOrientation(orientation);
                    watermark.setOrientation(orientationTemp, 1);
                } else if (parameter instanceof PreviewSizeParameter) {
                    Camera.Size size = ((PreviewSizeParameter) parameter).get();
                    Size screenSize = AppUtil.getScreenPixel();
                    // Preview width and height and screen width and height go in, and the returned
                    // int array becomes the delegate's absolute layout.
                    int[] primaryParameter = WaterMarkUtil
                            .setWaterMarkLayout(size.width, size.height,
                                    screenSize.mWidth, screenSize.mHeight);
                    // set the watermark absolute layout
                        watermark.setAbsoluteLayout(primaryParameter, true);
                } else if (parameter instanceof UiDisplayEventParameter) {
                    Integer value = ((UiDisplayEventParameter) parameter).get();
                    // Only display event value 2 enables watermark data; any other value leaves it
                    // as it was.
                    if (value == 2) {
                        watermark.setCanShowWatermarkData(true);
                    }
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {

        // The component handles back only when both it and the UI manager exist and the menu page
        // is hidden. While the menu is shown, WaterMarkMenuPage passes the press to the menu
        // component instead.
        return mWmComponent != null
                && getUiManager() != null
                && !getUiManager().isWaterMarkMenuPageShown() ? mWmComponent
                .onBackPressed() : false;
    }

}
