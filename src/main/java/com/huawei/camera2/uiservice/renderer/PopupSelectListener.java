/*
 * Turns a selection in a popup button's list into a value change. onSelect looks up the element at
 * the chosen index and reports its value with a null title. It then sets the button's content
 * description from the unfold info at the same index, so the elements and the unfold info must be
 * in the same order.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.ui.render.OnSelectListener;
import com.huawei.camera2.ui.render.PopupButton;
import com.huawei.camera2.ui.render.PopupButtonUnfoldInfo;
import com.huawei.camera2.uiservice.RendererInterface;

import java.util.List;

public final class PopupSelectListener implements OnSelectListener {
    public final RendererInterface.OnValueChangeListener valueListener;
    public final List elements;
    public final PopupButtonUnfoldInfo unfoldInfo;
    public final PopupButton button;

    public PopupSelectListener(List elementsList, RendererInterface.OnValueChangeListener listener,
                               PopupButton popupButton, PopupButtonUnfoldInfo info) {
        this.elements = elementsList;
        this.valueListener = listener;
        this.button = popupButton;
        this.unfoldInfo = info;
    }

    @Override
    public final void onSelect(int index) {
        // An index outside the list is ignored and the button is left unchanged.
        if (index < 0 || index >= this.elements.size()) {
            return;
        }
        String selectedValue = ((UiElementInterface) this.elements.get(index)).getValue();
        this.valueListener.onValueChanged(selectedValue, null);
        String contentDescription = this.unfoldInfo.getDescriptionAt(index);
        this.button.setContentDescription(contentDescription);
    }
}
