/*
 * Shutter drawable for HDR mode that reuses CommonDrawable's behaviour. On resume it also sets the
 * shutter button's accessibility description to the HDR mode string.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.CommonDrawable;

public class HdrModeDrawable extends CommonDrawable {

    public HdrModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        mShutterButton.setContentDescription(R.string.accessibility_shutter_button_hdr_mode);
    }
}
