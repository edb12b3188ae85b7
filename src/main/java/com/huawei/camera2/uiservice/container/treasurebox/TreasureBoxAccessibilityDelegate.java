/*
 * Keeps the slide panel's slider bar content description in step with the panel's open or closed
 * state. The description is refreshed each time an accessibility event is sent through the host
 * view, just before the event goes on to the default handling.
 */
package com.huawei.camera2.uiservice.container.treasurebox;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class TreasureBoxAccessibilityDelegate extends View.AccessibilityDelegate{
    final TreasureBoxSlidePanelHolder holder;

    TreasureBoxAccessibilityDelegate(TreasureBoxSlidePanelHolder slidePanelHolder) {
        this.holder = slidePanelHolder;
    }

    @Override
    public final void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
        // Only the OPENED and CLOSED states change the text. Any other state leaves the previous
        // description in place, and the event is still sent afterwards.
        if (this.holder.boxState == TreasureBoxSlidePanelHolder.BoxState.OPENED) {
            TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = this.holder;
            treasureBoxSlidePanelHolder.sliderBar.setContentDescription(treasureBoxSlidePanelHolder.context.getString(2131888121));
        }
        else if (this.holder.boxState == TreasureBoxSlidePanelHolder.BoxState.CLOSED) {
            TreasureBoxSlidePanelHolder treasureBoxSlidePanelHolder = this.holder;
            treasureBoxSlidePanelHolder.sliderBar.setContentDescription(treasureBoxSlidePanelHolder.context.getString(2131888129));
        }
        super.sendAccessibilityEventUnchecked(host, event);
    }
}
