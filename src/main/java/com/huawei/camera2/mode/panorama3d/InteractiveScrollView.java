/*
 * A ScrollView that checks on every scroll change whether the bottom of its last child is in view,
 * and if so notifies an optional listener.
 */
package com.huawei.camera2.mode.panorama3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

    OnBottomReachedListener mListener;

    protected InteractiveScrollView() {
        super(null);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    /**
     * Sets the listener told when the scroll reaches the bottom.
     *
     * @param listener the listener
     */
    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mListener = listener;
    }

    public void checkBottomReached() {
        // Needs at least one child, since getChildCount() of zero makes this getChildAt(-1), which
        // returns null.
        View view = getChildAt(getChildCount() - 1);
        // Example: child bottom 1000, height 400, scrollY 600 gives diff 0, which counts as
        // reached; scrollY 550 gives 50, which does not.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff <= 0) {
            if (mListener != null) {
                mListener.onBottomReached();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The check runs before the superclass handles the change, and it can fire again on every
        // later scroll while at the bottom.
        checkBottomReached();
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
