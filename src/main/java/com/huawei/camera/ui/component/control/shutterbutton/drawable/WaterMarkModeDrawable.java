package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.drawable.Drawable;

import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.SavingPictureState;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

/**
 * the drawable shown on shutter button in water mark photo mode.
 */
public class WaterMarkModeDrawable extends CommonDrawable {

    /**
     * Constructor.
     * @param shutterButton the shutter button
     */
    public WaterMarkModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        mShutterButton.setContentDescription(2131493343);
    }

    /**
     * show timer drawable.
     */
    private void showTimerDrawable() {
        // Loads the drawable from resources on every call; nothing is cached.
        Drawable drawable = mShutterButton.getResources().getDrawable(2130837998);
        setDrawable(drawable);
    }

    /**
     * handle the capture state changed.
     * @param captureState the current capture state.
     */
    @Override
    public void onCaptureStateChanged(CaptureState captureState) {
        super.onCaptureStateChanged(captureState);
        // The timer drawable is shown only when saving a picture with a nonzero timer time.
        if (captureState instanceof SavingPictureState && getTimerCaptureTime() != 0) {
            showTimerDrawable();
        }
    }
}
