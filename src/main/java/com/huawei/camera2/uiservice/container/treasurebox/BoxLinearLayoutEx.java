/*
 * Lets a caller swallow every touch aimed at this layout's children. While the block flag is set,
 * each touch is intercepted here instead of reaching them, and any visibility change clears the
 * flag.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.huawei.camera2.uiservice.widget.ex.LinearLayoutEx;

public class BoxLinearLayoutEx extends LinearLayoutEx {
    private boolean blockTouch;

    public BoxLinearLayoutEx(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setBlockTouch(boolean blockTouch) {
        this.blockTouch = blockTouch;
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (this.blockTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Because of this reset, blocking has to be requested again after each show or hide.
        this.blockTouch = false;
    }
}
