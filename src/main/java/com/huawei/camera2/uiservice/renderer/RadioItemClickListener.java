/*
 * Forwards a RadioListView item click to RadioListRenderer.onDialogItemClick, together with the
 * renderer, list view, values, listener and holder captured at construction.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.ui.menu.list.RadioListView;
import com.huawei.camera2.uiservice.RendererInterface;

import java.util.List;

public final class RadioItemClickListener implements RadioListView.OnItemClickListener {
    public final RadioListRenderer renderer;
    public final RadioListView v;
    public final List values;
    public final RendererInterface.OnValueChangeListener listener;
    public final RendererItemInfo holder;

    public RadioItemClickListener(RadioListRenderer radioListRenderer, RadioListView radioListView, List values, RendererInterface.OnValueChangeListener listener, RendererItemInfo holder) {
        this.renderer = radioListRenderer;
        this.v = radioListView;
        this.values = values;
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public boolean onClicked(int position, String itemName) {
        // Only the clicked position is forwarded, not itemName. The method returns true for every
        // click.
        RadioListRenderer.onDialogItemClick(this.renderer, this.v, this.values, this.listener, this.holder, position);
        return true;
    }
}
