/*
 * Image view for the center button area that draws a ShutterButtonDrawable and starts or stops its
 * animation together with its own visibility. Voice capture callbacks drive that visibility, and
 * the pressed look comes only from the shutter's press callback.
 */
package com.huawei.camera2.function.mireno.ui;

import android.content.Context;
import android.view.View;

import com.huawei.camera2.ui.element.RotateImageView;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.utils.Log;

public class ShutterButton extends RotateImageView implements com.huawei.camera2.ui.element.ShutterButton.OnPressChangedListener
                                                                ,OnMireNoStateChangedListener {
    /**
     * Kept so the view can switch the paint and the animation of its own image.
     */
    private ShutterButtonDrawable mDrawable;
    public ShutterButton(Context context) {
        super(context);
        mDrawable = new ShutterButtonDrawable(context);
        try {
            setImageDrawable(mDrawable);
        } catch (Exception e) {
            Log.e("ShutterButton", "exception:" + e.getMessage());
        }
        // Starts hidden; onMireNoStart makes it visible, and hiding also stops the drawable
        // animation.
        setVisibility(View.GONE);
    }

    /**
     * Any alpha below 1, such as 0.5, makes the drawable's strokes transparent; an alpha of 1
     * restores the stroke colour.
     */
    @Override
    public void setAlpha(float alpha) {
        if (alpha < 1.0f) {
            mDrawable.setPaint(true);
        } else {
            mDrawable.setPaint(false);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing restarts the animation and clears the pressed look; any other value, INVISIBLE
        // or GONE, stops it.
        if (visibility == View.VISIBLE) {
            mDrawable.start();
            onPressed(false);
        } else {
            mDrawable.stop();
        }
        super.setVisibility(visibility);
    }

    /**
     * Pressed changes coming from touch are dropped, so only onPressed, called by the shutter
     * press listener, sets the state.
     */
    @Override
    public void setPressed(boolean pressed) {
        // Ignore
    }

    @Override
    public void onPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    // voice capture act callback start
    @Override
    public void onMireNoStart() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onMireNoStartFailure() {
        setVisibility(View.GONE);
    }

    /**
     * Pause and resume leave visibility and animation as they are.
     */
    @Override
    public void onMireNoPause() {
    }

    @Override
    public void onMireNoResume() {
    }

    @Override
    public void onMireNoStop() {
        setVisibility(View.GONE);
    }
}
