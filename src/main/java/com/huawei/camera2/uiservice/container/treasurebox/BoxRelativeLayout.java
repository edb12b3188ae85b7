/*
 * Blocks touches to its children on demand: setBlockTouch(true) makes onInterceptTouchEvent claim
 * every touch for this layout, and any setVisibility call turns the flag back off.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BoxRelativeLayout extends RelativeLayout {
    private boolean blockTouch;

    public BoxRelativeLayout(Context context, AttributeSet attributeSet) {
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
        // The reset runs even when visibility is set to the value it already has.
        this.blockTouch = false;
    }
}
