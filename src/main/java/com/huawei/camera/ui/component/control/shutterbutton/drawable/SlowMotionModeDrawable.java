/*
 * Replaces the recording image from VideoModeDrawable with a SlowMotionDrawableElement, built on
 * first use and then reused; all other shutter behaviour is inherited from VideoModeDrawable.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable;

import android.graphics.drawable.Drawable;

import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.component.control.shutterbutton.drawable.element.SlowMotionDrawableElement;

/**
 * the drawable shown on shutter button in slow motion mode.
 */
public class SlowMotionModeDrawable extends VideoModeDrawable {

    private SlowMotionDrawableElement mSlowMotionDrawableElement = null;

    /**
     * Constructor.
     * @param shutterButton the shutter button.
     */
    public SlowMotionModeDrawable(ShutterButton shutterButton) {
        super(shutterButton);
    }

    @Override
    protected Drawable getVideoRecordDrawable() {
        // Created lazily because it needs the button's context, and kept so repeated recordings
        // reuse one instance instead of allocating a new element each time.
        if (mSlowMotionDrawableElement == null) {
            mSlowMotionDrawableElement = new SlowMotionDrawableElement(mShutterButton.getContext());
        }
        return mSlowMotionDrawableElement;
    }
}
