/*
 * Shows a JiongJiongPromptView together with an animated JiongJiongComponent on the preview frame
 * while the main UI layers are hidden. resume shows both and then hides the layers; pause hides
 * both and then restores the layers. Parameter and capture-state events go only to the prompt
 * view, and getView exposes it so the page factory can animate it.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.UiManager;
import com.huawei.camera.ui.ViewInflater;
import com.huawei.camera.ui.component.JiongJiongComponent;
import com.huawei.camera.ui.element.JiongJiongPromptView;
import com.huawei.camera.ui.element.PreviewFrameLayout;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CustomConfigurationUtil;

public class JiongJiongPromptPage implements Page {

    private JiongJiongPromptView mFrontTimerView;
    private JiongJiongComponent mComponent;
    private UiManager mUiManager;

    public JiongJiongPromptPage(UiManager uiManager, ViewInflater viewInflater) {
        mUiManager = uiManager;
        CameraContext cameraContext = uiManager.getCameraContext();
        // The layout choice depends only on isJiongJiongRightPosition(); the first value is kept
        // when it returns true.
        int layout = 2130903086;
        if (!CustomConfigurationUtil.isJiongJiongRightPosition()) {
            layout = 2130903085;
        }
        mFrontTimerView = (JiongJiongPromptView) viewInflater.inflate(layout);

        mComponent = new JiongJiongComponent((PreviewFrameLayout) uiManager.findViewById(R.id.preview_frame),
                cameraContext);

        // The view is hidden directly rather than through hide(), so the component is left
        // untouched at construction.
        mFrontTimerView.onHide();
    }

    protected View getView() {
        return mFrontTimerView;
    }

    @Override
    public void hide() {
        // Acting only while the view is visible stops the component's hide animation from running
        // again on repeated hide() calls.
        if (mFrontTimerView.isVisibility()) {
            mFrontTimerView.onHide();
            mComponent.onHideWidthAnimation();
        }
    }

    @Override
    public void show() {
        // On tablets the component's margins are set from the prompt view before anything is
        // shown.
        if (AppUtil.isTabletProduct()) {
            mComponent.setMarginsForPad(mFrontTimerView);
        }
        mFrontTimerView.onShow();
        mComponent.onShowWithAnimation();
    }

    @Override
    public void resume() {
        show();
        mUiManager.hideLayers(UiManager.LayerId.MAIN, UiManager.LayerId.ASSIST, UiManager.LayerId.INDICATOR,
                UiManager.LayerId.WATER_MARK, UiManager.LayerId.TIPS);
    }

    @Override
    public void pause() {
        hide();
        mUiManager.showLayers(UiManager.LayerId.MAIN, UiManager.LayerId.ASSIST, UiManager.LayerId.INDICATOR,
                UiManager.LayerId.WATER_MARK, UiManager.LayerId.TIPS);
    }

    @Override
    public void onParameterChanged(Parameter changedParameter, boolean isCurrent) {
        mFrontTimerView.onParameterChanged(changedParameter, isCurrent);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        mFrontTimerView.onCaptureStateChanged(captureState);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
