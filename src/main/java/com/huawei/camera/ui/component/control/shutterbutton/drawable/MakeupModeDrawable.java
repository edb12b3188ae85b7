/*
 * Common shutter drawable that adds a makeup-mode content description after the base drawable
 * selection on resume.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class MakeupModeDrawable extends CommonDrawable {

	public MakeupModeDrawable(ShutterButton shutterButton) {
		super(shutterButton);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShutterButton.setContentDescription(2131493337);
	}
}
