/*
 * Notifies a transition callback once, after this frame layout's first draw. The first onDraw
 * posts a runnable to the view's queue, so the callback runs after the current draw pass has
 * finished.
 */
package com.huawei.camera.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.camera.util.SecureCameraTransition;

public class SecureExitComponent extends FrameLayout {
    /**
     * Cleared on the first draw, so later redraws never post again.
     */
    private boolean mFirstDraw = true;
    SecureCameraTransition.TransitionStartCallback mListener;

    public SecureExitComponent(Context context) {
        super(context);
    }

    public SecureExitComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecureExitComponent(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(SecureCameraTransition.TransitionStartCallback listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mFirstDraw){
            post(new Runnable() { //after the first draw, notify the listener
                @Override
                public void run() {
                    // The listener is read when the runnable runs, so one set after the draw still
                    // receives the call; with null, no call is made.
                    if (mListener != null) {
                        mListener.onCallback();
                    }
                }
            });
            mFirstDraw = false;
        }

    }
}
