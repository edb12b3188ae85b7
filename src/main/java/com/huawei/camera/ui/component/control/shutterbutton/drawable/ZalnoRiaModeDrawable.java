/*
 * Switches the shutter button image and content description by capture state: PreviewState and
 * ZalnoRiaProcessState show the common image, ZalnoRiaCapturingState shows a lazily built
 * ZalnoRiaCaptureDrawableElement, and other states leave both unchanged. Every press is accepted,
 * and a back press in ZalnoRiaCapturingState resets the image and reports the event as
 * unprocessed.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaCapturingState;
import com.huawei.camera.model.capture.slowshutter.zalnoria.ZalnoRiaProcessState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.ZalnoRiaCaptureDrawableElement;

/**
 * the drawable shown on shutter button in super night mode.
 */
public class ZalnoRiaModeDrawable extends CommonDrawable {

    private ZalnoRiaCaptureDrawableElement mZalnoRiaCaptureDrawableElement = null;

    /**
     * Constructor.
     * @param shutterButton the shutter button.
     */
    public ZalnoRiaModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        mShutterButton.setContentDescription(2131493344);
    }

    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
        if (captureState instanceof PreviewState
                || captureState instanceof ZalnoRiaProcessState) {
            setCommonDrawable();
            mShutterButton.setContentDescription(2131493442);
        } else if (captureState instanceof ZalnoRiaCapturingState) {
            if (mZalnoRiaCaptureDrawableElement == null) {
                // Created once with the button's context and reused on later capturing states.
                mZalnoRiaCaptureDrawableElement = new ZalnoRiaCaptureDrawableElement(mShutterButton.getContext());
            }
            setDrawable(mZalnoRiaCaptureDrawableElement);
            mShutterButton
                    .setContentDescription(2131493443);
        }
    }

    @Override
    public boolean needHandlePress(Point deltaEv, ShutterButtonAction.Type type) {
        // Accepts every press in every state, so neither the capture state nor the press type can
        // block a press here.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // While capturing, the image returns to the common one and false is returned without
        // asking CommonDrawable; in other states the base class decides.
        if (mCaptureState instanceof ZalnoRiaCapturingState) {
            setCommonDrawable();
            handled = false;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }
}
