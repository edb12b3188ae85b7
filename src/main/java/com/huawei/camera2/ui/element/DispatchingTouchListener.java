/*
 * Forwards touch events to one of four handlers picked by kind, passing the stored view cast to
 * the handler's class, and returns the handler's result to say whether the event is consumed. The
 * stored view and the touched view argument are kept apart, so the listener can sit on a different
 * view than the one it drives.
 */
package com.huawei.camera2.ui.element;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarSlidePanelHolder;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxSlidePanelHolder;

public final class DispatchingTouchListener implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public DispatchingTouchListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            case 0:
                return ReviewPage.handleTouch((ReviewPage) this.view, view, event);
            case 1:
                return PopupButton.handleOutsideTouch((PopupButton) this.view, view, event);
            case 2:
                return EffectBarSlidePanelHolder.onPanelTouch((EffectBarSlidePanelHolder) this.view, view, event);
            default:
                // Kinds other than 0 to 2 land here, and this handler gets only the event, not the
                // touched view.
                return TreasureBoxSlidePanelHolder.dispatchGesture((TreasureBoxSlidePanelHolder) this.view, event);
        }
    }
}
