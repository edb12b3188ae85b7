package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

/**
 * the drawable shown on shutter button in wide aperture mode.
 */
public class WideApertureModeDrawable extends CommonDrawable {

    /**
     * Constructor.
     * @param shutterButton the shutter button
     */
    public WideApertureModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same description resource as super night mode on resume.
        mShutterButton.setContentDescription(2131493344);
    }
}
