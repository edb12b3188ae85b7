/*
 * Passes every touch event to an optional listener before normal dispatch, and stops touches from
 * reaching child views while touch is turned off through setTouchEnabled.
 */
package com.huawei.camera2.uiservice.widget.ex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.huawei.camera2.ui.render.PopupButtonTouchListener;

/**
 * The {@code RelativeLayoutEx} used to intercept touch event if touchEnabled set to false.
 */
public class RelativeLayoutEx extends RelativeLayout implements TouchInterceptorInterface {

    private View.OnTouchListener touchListener;
    private boolean touchEnabled = true;

    public RelativeLayoutEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTouchListener(PopupButtonTouchListener l) {
        this.touchListener = l;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener only observes: its return value is ignored, so dispatch goes on even
            // when it handles the event, and it still runs while touch is disabled.
            touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While touch is disabled, this intercepts every event, so child views never receive it.
        return super.onInterceptTouchEvent(ev) || !touchEnabled;
    }

    @Override
    public final void setTouchEnabled(boolean isEnabled) {
        this.touchEnabled = isEnabled;
    }
}
