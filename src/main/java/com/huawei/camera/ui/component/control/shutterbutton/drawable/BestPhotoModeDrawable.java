/*
 * Variant of the common shutter drawable that sets its own content description on resume. It
 * declines presses while a best-photo processing state is current, and every other behaviour comes
 * from CommonDrawable.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.bestphoto.BestPhotoProcessState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

public class BestPhotoModeDrawable extends CommonDrawable {
	public BestPhotoModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShutterButton.setContentDescription(2131493334);
	}

	/**
	 * Adds nothing to the base handling; the base still switches drawables and records the state
	 * that needHandlePress reads.
	 */
	@Override
	public void onCaptureStateChanged(CaptureState captureState) {
		super.onCaptureStateChanged(captureState);
	}

	@Override
	public boolean needHandlePress(Point result, ShutterButtonAction.Type type) {
		// In a BestPhotoProcessState the press is declined; in any other state the base timer
		// exception and capture-availability checks decide.
		return mCaptureState instanceof BestPhotoProcessState ? false : super.needHandlePress(result,
				type);
	}
}
