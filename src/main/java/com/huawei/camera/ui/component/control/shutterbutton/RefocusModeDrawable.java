/*
 * Shutter drawable for refocus mode. On each resume, after the base drawable's resume, it sets the
 * button's content description to the pref_default_value_portrait string.
 */
package com.huawei.camera.ui.component.control.shutterbutton;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.CommonDrawable;

public class RefocusModeDrawable extends CommonDrawable {
    public RefocusModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        mShutterButton.setContentDescription(R.string.pref_default_value_portrait);
    }
}
