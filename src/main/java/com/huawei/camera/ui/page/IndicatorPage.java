/*
 * Collects up to four indicator views from the activity into one page. Every lifecycle and event
 * call is passed to them in the order they were added, and resume and pause simply show and hide
 * them all.
 */
package com.huawei.camera.ui.page;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.element.UiElement;

import java.util.ArrayList;
import java.util.List;

public class IndicatorPage implements Page {
    private List<UiElement> mUiElements = new ArrayList<>();

    public IndicatorPage(CameraActivity activity) {
        // An id whose view is missing or is not a UiElement is skipped. The list can therefore
        // hold fewer than four entries, and with none every call below is a no-op.
        addView(activity, R.id.stereo_indicator);
        addView(activity, R.id.rf_indicator);

        addView(activity, R.id.joy_stick);
        addView(activity, R.id.gyroscope);
    }

    private void addView(CameraActivity activity, int id) {
        View view = activity.findOrInflateView(id);
        // Only UiElement instances are kept, because the loops below call UiElement methods on
        // each entry.
        if (view != null && view instanceof UiElement) {
            mUiElements.add((UiElement) view);
        }
    }

    @Override
    public void hide() {
        for (UiElement element : mUiElements) {
            element.onHide();
        }
    }

    @Override
    public void show() {
        for (UiElement element : mUiElements) {
            element.onShow();
        }
    }

    @Override
    public void resume() {
        show();
    }

    @Override
    public void pause() {
        hide();
    }

    @Override
    public void onParameterChanged(Parameter changedParameter, boolean isCurrent) {
        for (UiElement element : mUiElements) {
            element.onParameterChanged(changedParameter, isCurrent);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        for (UiElement element : mUiElements) {
            element.onCaptureStateChanged(captureState);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
