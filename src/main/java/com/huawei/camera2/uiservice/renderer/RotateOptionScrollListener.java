/*
 * Relays a RotateOptionImageScrollBar's events: changes in visibility go to the paired toggle, and
 * value changes go to the renderer's value listener.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.ui.menu.item.scrollbar.OnScrollBarChangedListener;
import com.huawei.camera2.ui.menu.item.scrollbar.RotateOptionImageScrollBar;
import com.huawei.camera2.ui.menu.item.scrollbar.ScrollBarToggle;
import com.huawei.camera2.uiservice.RendererInterface;

final class RotateOptionScrollListener implements OnScrollBarChangedListener {
    final RendererInterface.OnValueChangeListener listener;
    final RotateOptionImageScrollBar bar;
    final ScrollBarToggle toggle;

    RotateOptionScrollListener(RendererInterface.OnValueChangeListener listener, RotateOptionImageScrollBar bar, ScrollBarToggle toggle) {
        this.listener = listener;
        this.bar = bar;
        this.toggle = toggle;
    }

    @Override
    public void onScrollBarHidden(boolean highlight) {
        toggle.onScrollBarHidden(highlight);
    }

    @Override
    public void onScrollBarShown(boolean highlight) {
        // Scrolls to the current position each time the bar appears, because setValueAndListener
        // only scrolls a bar that is already shown.
        bar.scrollToCurrentPosition();
        toggle.onScrollBarShown(highlight);
    }

    @Override
    public void onScrollBarValueChanged(String value, boolean ignored) {
        // The selected value is passed as both the old and the new value.
        listener.onValueChanged(value, value);
        // When the change is flagged as ignored, the bar snaps back to its current position after
        // notifying.
        if (ignored) {
            bar.scrollToCurrentPosition();
        }
    }
}
