/*
 * Carries the inputs of one render call (feature id, mode, current value, element and two flags)
 * through chained setters that each return this. It is also the value-change listener handed to
 * renderers: onValueChanged forwards each change, in the order they were added, to every listener
 * added with addOnValueChangeListener.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.uiservice.IRenderer;
import com.huawei.camera2.uiservice.RendererInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The ui-parameters definition class for rendering components.
 *
 */

public class RendererParams implements RendererInterface.OnValueChangeListener, IRenderer.OnValueChangeListener {
    private FeatureId featureId;
    private Mode mode;
    // for render value and element
    private String currentValue;
    private UiElementInterface element;
    /**
     * Ten is only the initial capacity; the list grows as listeners are added.
     */
    private List<RendererInterface.OnValueChangeListener> onValueChangeListeners = new ArrayList<>(10);
    // for menu item
    private boolean isDisabled = false;
    private boolean isFeatureGroupItem = false;

    /**
     * add a listener whose {@link RendererInterface.OnValueChangeListener#onValueChanged} will be called
     * right after {@link RendererParams#onValueChanged} is called.
     * @param listener listener to add
     * @return this params
     */
    public RendererParams addOnValueChangeListener(RendererInterface.OnValueChangeListener listener) {
        // Duplicates are kept, so a listener added twice is called twice for each change.
        onValueChangeListeners.add(listener);
        return this;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public UiElementInterface getElement() {
        return element;
    }

    public FeatureId getFeatureId() {
        return featureId;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isFeatureGroupItem() {
        return isFeatureGroupItem;
    }

    @Override
    public void onValueChanged(String oldValue, String newValue) {
        // The list's iterator is fail-fast, so adding a listener from inside a callback throws
        // ConcurrentModificationException.
        for (RendererInterface.OnValueChangeListener listener : onValueChangeListeners) {
            listener.onValueChanged(oldValue, newValue);
        }
    }

    public RendererParams setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
        return this;
    }

    public RendererParams setDisabled(boolean disabled) {
        isDisabled = disabled;
        return this;
    }

    public RendererParams setElement(UiElementInterface element) {
        this.element = element;
        return this;
    }

    public RendererParams setFeatureGroupItem(boolean featureGroupItem) {
        isFeatureGroupItem = featureGroupItem;
        return this;
    }

    /**
     * RendererFactory.render overwrites this with the id it is called with.
     */
    public RendererParams setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
        return this;
    }

    public RendererParams setMode(Mode mode) {
        this.mode = mode;
        return this;
    }
}
