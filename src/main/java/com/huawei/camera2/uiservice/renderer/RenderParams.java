/*
 * Carries what a renderer needs for one feature: the current value, UI element, feature id,
 * disabled, locked and refresh flags, and optional child params by feature. It is passed to
 * renderers as their value-change listener and fans each change out to the listeners registered on
 * it, in the order they were added. lock and markNeedsRefresh only switch their flags on.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.uiservice.RendererInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RenderParams implements RendererInterface.OnValueChangeListener {
    private String value;
    private FeatureId featureId;
    private UiElementInterface uiElement;
    private Map<FeatureId, RenderParams> childMap;
    /**
     * The capacity is only a starting size. Duplicates are not filtered, so a listener added twice
     * gets every change twice.
     */
    private ArrayList listeners = new ArrayList(10);
    private boolean disabled = false;
    private boolean locked = false;
    private boolean needsRefresh = false;
    private Mode mode;

    public final void addValueChangeListener(RendererInterface.OnValueChangeListener listener) {
        this.listeners.add(listener);
    }

    public final Map<FeatureId, RenderParams> getChildMap() {
        return this.childMap;
    }

    public final String getValue() {
        return this.value;
    }

    public final UiElementInterface getUiElement() {
        return this.uiElement;
    }

    public final FeatureId getFeatureId() {
        return this.featureId;
    }

    public final boolean isDisabled() {
        return this.disabled;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final boolean isNeedsRefresh() {
        return this.needsRefresh;
    }

    /**
     * Keeps the given map itself, so later changes to it show through getChildMap.
     */
    public final void setChildMap(HashMap childMap) {
        this.childMap = childMap;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final void setUiElement(UiElementInterface uiElement) {
        this.uiElement = uiElement;
    }

    public final void lock() {
        this.locked = true;
    }

    public final void setFeatureId(FeatureId featureId) {
        this.featureId = featureId;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public final void onValueChanged(String oldValue, String newValue) {
        // Both values are passed on as received. A listener that adds another listener during
        // delivery makes this fail-fast iterator throw ConcurrentModificationException.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((RendererInterface.OnValueChangeListener) it.next()).onValueChanged(oldValue, newValue);
        }
    }

    public final void markNeedsRefresh() {
        this.needsRefresh = true;
    }
}
