/*
 * Variant of the common shutter drawable for object recognition: it sets its own content
 * description on resume and declines presses while recognition processing is current.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.Point;

import com.huawei.camera.model.capture.objectrecognition.ObjectRecognitionProcessState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButtonAction;

public class ObjectRecognitionModeDrawable extends CommonDrawable {

	public ObjectRecognitionModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShutterButton.setContentDescription(2131493452);
	}

	@Override
	public boolean needHandlePress(Point result, ShutterButtonAction.Type type) {
		// In ObjectRecognitionProcessState the press is declined; otherwise the base timer
		// exception and availability checks apply.
		return mCaptureState instanceof ObjectRecognitionProcessState ? false : super.needHandlePress(result,
				type);
	}
}
