/*
 * Shutter controller for light-painting mode. Presses are accepted in every state. On each
 * capture-state change the base rules run first; then preview or processing shows the normal
 * drawable and capturing shows the animated capture element, each with its own content
 * description. The capture element is built on the first capturing state and reused afterwards.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.PreviewState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingCapturingState;
import com.huawei.camera.model.capture.slowshutter.lightpainting.LightPaintingProcessState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

public class LightPaintingModeDrawable extends CommonDrawable {

	/**
	 * Null until the first capturing state; onBackPressed relies on it having been built before
	 * the capturing state is current.
	 */
	private LightPaintingCaptureDrawableElement mLightPaintingCaptureDrawableElement;

	public LightPaintingModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean needHandlePress(Point result, ShutterButtonAction.Type type) {
		// Replaces the base availability checks, so presses are accepted in every state, including
		// during capture and timer states.
		return true;
	}

	@Override
	public void onCaptureStateChanged(CaptureState captureState) {
		super.onCaptureStateChanged(captureState);
		// Runs after super, which may already have reset the drawable for a preview; setting it
		// again here keeps the content description in step.
		if (captureState instanceof PreviewState
				|| captureState instanceof LightPaintingProcessState) {
			setCommonDrawable();
			mShutterButton.setContentDescription(2131493441);
		} else if (captureState instanceof LightPaintingCapturingState) {
			// Built on first use and reused for every later capturing state.
			if (mLightPaintingCaptureDrawableElement == null) {
				mLightPaintingCaptureDrawableElement = new LightPaintingCaptureDrawableElement(
						mShutterButton.getContext());
			}
			setDrawable(mLightPaintingCaptureDrawableElement);
			mShutterButton.setContentDescription(2131493444);
		}
	}

	@Override
	public boolean onBackPressed() {
        boolean isCaptureState;
		// During capture, back is not consumed: the capture element is set again, which stops and
		// restarts its animation through setDrawable, and false is returned. Other states use the
		// base timer handling.
		if (mCaptureState instanceof LightPaintingCapturingState) {
			setDrawable(mLightPaintingCaptureDrawableElement);
            isCaptureState = false;
		} else {
            isCaptureState = super.onBackPressed();
		}
        return isCaptureState;
	}
}
