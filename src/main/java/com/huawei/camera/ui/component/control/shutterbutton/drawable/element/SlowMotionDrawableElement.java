/*
 * Shutter image for slow-motion recording that switches the shutter button's background between a
 * recording look and the normal video look. The constructor finds the button through the context,
 * which must be an Activity whose layout holds R.id.shutter_button, and applies the recording
 * background at once. start() reapplies that background and stop() restores the video one, while
 * the drawable's own states show a normal or highlighted shutter.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;

public class SlowMotionDrawableElement extends StateListDrawable implements DrawableElement {
    private static final String TAG = "CAMERA3_" + SlowMotionDrawableElement.class.getSimpleName();
    private Context mContext;
    private ShutterButton mShutterButton;

    public SlowMotionDrawableElement(Context context) {
        mContext = context;
        mShutterButton = (ShutterButton) ((Activity) mContext).findViewById(R.id.shutter_button);
        mShutterButton.setBackgroundResource(R.drawable.shutter_video_recording_normal);
        addState(new int[]{-android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_normal));
        addState(new int[]{android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_highlighted));
    }

    @Override
    public void start() {
        mShutterButton.setBackgroundResource(R.drawable.shutter_video_recording_normal);
    }

    @Override
    public void stop() {
        mShutterButton.setBackgroundResource(R.drawable.btn_shutter_video_normal);
    }
}
