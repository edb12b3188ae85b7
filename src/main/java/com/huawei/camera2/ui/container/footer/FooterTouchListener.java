/*
 * Dispatches touch events by the type set at construction: 0 goes to RecordingControlBar's
 * switch-camera touch, 1 to OuterScreenPromptView's prompt touch, and any other type to
 * ToggleGroupLayout's preview touch. The handler's boolean is returned as the consumed flag.
 */
package com.huawei.camera2.ui.container.footer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.ui.element.OuterScreenPromptView;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

/**
 * Touch listener for footer.
 */
public final class FooterTouchListener implements View.OnTouchListener {
    public final int type;
    public final ViewGroup view;

    public FooterTouchListener(ViewGroup view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The held view must be the class its type selects; a mismatch throws ClassCastException
        // on the first touch.
        switch (this.type) {
            case 0:
                return ((RecordingControlBar) this.view).onSwitchCameraTouched(view, event);
            case 1:
                return OuterScreenPromptView.onPromptTouch((OuterScreenPromptView) this.view, view, event);
            default:
                return ToggleGroupLayout.onPreviewTouch((ToggleGroupLayout) this.view, view, event);
        }
    }
}
