/*
 * Wraps a RegisterFaceComponent in the meiwo page lifecycle. It inflates the component once and
 * passes show, hide, resume, pause, parameter and capture-state events on to it.
 */
package com.huawei.camera.model.capture.beautyme;

import android.view.View;

import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.ui.ViewInflater;

public class RegisterFacePage extends AbstractMeiwoPage {

    private ViewInflater mInflater;
    private RegisterFaceComponent mRegisterFaceComponent;

    public RegisterFacePage(ViewInflater inflater, CameraContext cameraContext) {
        super(cameraContext);
        mInflater = inflater;
        // The inflated root must be a RegisterFaceComponent, or this cast throws.
        mRegisterFaceComponent = (RegisterFaceComponent) mInflater.inflate(2130903047);
    }

    @Override
    public void hide() {
        super.hide();
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.onHide();
        }
    }

    @Override
    public void show() {
        super.show();
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.onShow();
        }
    }

    @Override
    public void resume() {
        // The component is made visible, registering its key listener, before its resume resets
        // the step and tips.
        show();
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.resume();
        }
    }

    @Override
    public void pause() {
        // Hiding runs before the component pauses, so the key listener is removed before the
        // engine is destroyed.
        super.pause();
        hide();
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.pause();
        }
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean immediateChanged) {
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.onParameterChanged(parameter, immediateChanged);
        }
    }

    @Override
    public void onCaptureStateChanged(CaptureState state) {
        if (mRegisterFaceComponent != null) {
            mRegisterFaceComponent.onCaptureStateChanged(state);
        }
    }

    @Override
    public View getView() {
        return mRegisterFaceComponent;
    }

    @Override
    public int getPositiveButtonResId() {
        return 2131493419;
    }

}
