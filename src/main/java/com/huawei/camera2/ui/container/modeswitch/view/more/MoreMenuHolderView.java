/*
 * Lets one listener observe the touch events of the frame while its children still receive them.
 * With a listener set, onInterceptTouchEvent passes each event on and returns false, so nothing is
 * taken from the children. onTouchEvent passes on events that no child handled and returns true,
 * which keeps the rest of that gesture coming to this view. With no listener, both fall back to
 * FrameLayout's default behavior.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MoreMenuHolderView extends FrameLayout {
    private MotionEventListener motionEventListener = null;

    public MoreMenuHolderView(@NonNull Context context) {
        this(context, null);
    }

    public MoreMenuHolderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreMenuHolderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MoreMenuHolderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MotionEventListener listener = this.motionEventListener;
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        listener.onMotionEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEventListener listener = this.motionEventListener;
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        listener.onMotionEvent(event);
        return true;
    }

    public void setMotionEventListener(MotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    public interface MotionEventListener {
        void onMotionEvent(MotionEvent motionEvent);
    }
}
