/*
 * Turns a pick in a popup button's unfolded list into a value change. onSelect maps the picked
 * index to the info's value and passes it to the listener. It then sets the button's accessibility
 * description from the same index, using the renderer's context for the localized prefix.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.render.OnSelectListener;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.uiservice.RendererInterface;

/**
 * Passes the selected popup value on and updates the button's content description.
 */
final class ResolutionFpsSelectListener implements OnSelectListener {
    final PopupButton button;
    final PopupButtonUnfoldInfo info;
    final RendererInterface.OnValueChangeListener listener;
    final PopupButtonRenderer renderer;

    /**
     * All four references are kept as given. The renderer is used only for its context when the
     * description is built.
     */
    ResolutionFpsSelectListener(PopupButtonRenderer renderer, PopupButtonUnfoldInfo info, RendererInterface.OnValueChangeListener listener, PopupButton button) {
        this.renderer = renderer;
        this.info = info;
        this.listener = listener;
        this.button = button;
    }

    @Override
    public void onSelect(int nowIndex) {
        androidx.activity.result.MessageLog.debugInt("Onselect index = ", nowIndex, PopupButtonRenderer.TAG);
        // Indices outside the value range are ignored, and the listener is not called for them.
        if (nowIndex >= 0 && nowIndex < this.info.getValueSize()) {
            PopupButtonUnfoldInfo popupButtonUnfoldInfo = this.info;
            String value = popupButtonUnfoldInfo.getValueAt(nowIndex);
            // The listener gets null as its second argument. It runs before the description
            // changes, so a listener that reads the button still sees the old description.
            this.listener.onValueChanged(value, null);
            // The description is the localized "selected" word followed by the item's description.
            String description = this.renderer.context.getString(R.string.selected) + popupButtonUnfoldInfo.getDescriptionAt(nowIndex);
            this.button.setContentDescription(description);
        }
    }
}
