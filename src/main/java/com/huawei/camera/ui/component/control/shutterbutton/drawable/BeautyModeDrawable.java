/*
 * Common shutter drawable that keeps the base drawable selection on resume and then sets a
 * mode-specific content description on the button.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class BeautyModeDrawable extends CommonDrawable {

	public BeautyModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShutterButton.setContentDescription(2131493336);
	}
}
