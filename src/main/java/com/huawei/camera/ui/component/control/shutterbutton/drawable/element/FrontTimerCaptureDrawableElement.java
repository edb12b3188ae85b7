/*
 * Timer-capture shutter element for the front camera that only maps states: the off
 * timing-shooting image when unpressed and the on image when pressed. All other behaviour comes
 * from TimerCaptureDrawableElement.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class FrontTimerCaptureDrawableElement extends TimerCaptureDrawableElement {

    public FrontTimerCaptureDrawableElement(ShutterButton shutterButton) {
        super(shutterButton.getCameraContext());
        addState(new int[] { -android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_off));
        addState(new int[] { android.R.attr.state_pressed }, shutterButton.getResources().getDrawable(R.drawable.ic_timing_shooting_on));
    }

}
