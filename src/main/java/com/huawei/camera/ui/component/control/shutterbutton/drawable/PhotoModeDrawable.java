package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

/**
 * the drawable shown on shutter button in normal photo mode.
 */
public class PhotoModeDrawable extends CommonDrawable {

    /**
     * Constructor.
     * @param shutterButton the shutter button
     */
    public PhotoModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume() so this description replaces any one the base class sets on
        // resume.
        mShutterButton.setContentDescription(2131493333);
    }
}
