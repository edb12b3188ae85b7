/*
 * Advances a selection one step through a fixed list of elements on each click, wrapping from the
 * last back to the first, and reports the new element to the listener.
 */
package com.huawei.camera2.uiservice.util;

import android.view.View;

import com.huawei.camera2.api.plugin.function.UiElementInterface;

import java.util.List;

/**
 * This is an on click listener for cycle switch(the value would change when once clicked).
 */
public final class CycleSwitchOnClickListener implements View.OnClickListener {
    private final List<UiElementInterface> elements;
    private final OnValueChangedListener listener;

    private UiElementInterface current;

    public CycleSwitchOnClickListener(List<UiElementInterface> elements, UiElementInterface current,
        OnValueChangedListener listener) {
        this.elements = elements;
        this.current = current;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // If current is not in the list, indexOf gives -1, so the click selects the first element;
        // with three elements, index 2 wraps to 0.
        current = elements.get((elements.indexOf(current) + 1) >= elements.size() ? 0 : elements.indexOf(current) + 1);
        listener.onValueChanged(view, current);
    }

    public interface OnValueChangedListener {
        void onValueChanged(View view, UiElementInterface selectedItem);
    }
}
