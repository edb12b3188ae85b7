/*
 * RelativeLayout that tells a registered listener, once, that it has drawn for the first time.
 * Because the callback is posted to the view's message queue, it runs after the current draw pass
 * instead of during it.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BackgroundCameraComponent extends RelativeLayout {
    private boolean mFirstDraw = true;
    /**
     * The listener is read when the posted task runs, not when it is posted, so one set before
     * that task runs still receives the callback.
     */
    DrawCallbackListener mListener;

    public interface DrawCallbackListener {
        void onDrawCallback();
    }

    public BackgroundCameraComponent(Context context) {
        super(context);
        // ViewGroups skip onDraw by default, so without this call the first-draw callback would
        // never fire.
        setWillNotDraw(false);
    }

    public BackgroundCameraComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BackgroundCameraComponent(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setListener(DrawCallbackListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFirstDraw) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onDrawCallback();
                    }
                }
            });
            // The flag is cleared after posting, so later redraws post nothing. If no listener is
            // set when the task runs, that single notification is lost.
            mFirstDraw = false;
        }
    }

}
