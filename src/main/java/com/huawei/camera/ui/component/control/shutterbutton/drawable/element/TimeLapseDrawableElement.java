/*
 * Shutter image for time-lapse recording that draws the normal or highlighted shutter with an
 * animation from CoilAnimationManager on top. The manager gets this element as its invalidate
 * callback. Whenever it asks for a redraw, invalidate() calls invalidateSelf(), and draw() paints
 * the state image followed by the manager's current frame. start() clears the shutter button's
 * background and starts the manager; stop() puts the video background back and stops the manager.
 */
package com.huawei.camera.ui.component.control.shutterbutton.drawable.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;

import com.huawei.camera.R;
import com.huawei.camera.ui.component.control.shutterbutton.ShutterButton;
import com.huawei.camera.ui.element.CoilAnimationManager;

public class TimeLapseDrawableElement extends StateListDrawable implements DrawableElement,
        CoilAnimationManager.DrawableInvalidateCallback {
    private static final String TAG = "CAMERA3_" + TimeLapseDrawableElement.class.getSimpleName();

    private Context mContext;
    private ShutterButton mShutterButton;
    private CoilAnimationManager mCoilAnimationManager;
    private boolean mHasStop = true;

    public TimeLapseDrawableElement(Context context) {
        mContext = context;
        mShutterButton = (ShutterButton) ((Activity) mContext).findViewById(R.id.shutter_button);
        mShutterButton.setBackgroundColor(Color.TRANSPARENT);
        addState(new int[]{-android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_normal));
        addState(new int[]{android.R.attr.state_pressed}, mContext.getResources()
                .getDrawable(R.drawable.btn_shutter_highlighted));
        int[] res = new int[]{R.drawable.btn_timelapse_shutter_normal,
                              R.drawable.shutter_video_recording_normal};
        // The two resource ids go to the manager in this order. It runs for 5000 ms and is sized
        // from the button's width and height as read at this point.
        mCoilAnimationManager = new CoilAnimationManager(context, res, this);
        mCoilAnimationManager.setDuration(5000L);
        mCoilAnimationManager.setShowRect(mShutterButton.getWidth(), mShutterButton.getHeight(), 8.5f);
    }

    @Override
    public void start() {
        mShutterButton.setBackgroundColor(Color.TRANSPARENT);
        mHasStop = false;
        mCoilAnimationManager.start();

    }

    @Override
    public void stop() {
        mShutterButton.setBackgroundResource(R.drawable.btn_shutter_video_normal);
        mHasStop = true;
        if (mCoilAnimationManager != null) {
            mCoilAnimationManager.stop();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mCoilAnimationManager.draw(canvas);
    }

    @Override
    public void invalidate() {
        invalidateSelf();
    }

}
