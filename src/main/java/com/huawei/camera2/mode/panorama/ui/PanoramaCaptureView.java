/*
 * A RelativeLayout container for the panorama capture UI that lets the framework handle a window
 * focus change and then passes the new focus state to an OnWindowFocusStatusListener if one is
 * present.
 */
package com.huawei.camera2.mode.panorama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PanoramaCaptureView extends RelativeLayout {
    private static final String TAG = "OSGI_NCAM_" + PanoramaCaptureView.class.getSimpleName();

    private OnWindowFocusStatusListener mWindowFocusStatusListener;

    public interface OnWindowFocusStatusListener {
        void onWindowFocusChanged(boolean focus);
    }

    public PanoramaCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // With no listener set, the base class alone handles the focus change.
        if (mWindowFocusStatusListener != null) {
            mWindowFocusStatusListener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
