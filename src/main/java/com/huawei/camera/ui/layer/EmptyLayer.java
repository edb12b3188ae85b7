/*
 * Every Layer callback is a no-op and onBackPressed returns false, so the back key is never
 * consumed and no page is ever created, shown or changed.
 */
package com.huawei.camera.ui.layer;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;

/**
 * A layer that does nothing.
 */
public class EmptyLayer implements Layer {

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDevice) {
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
    }
}
