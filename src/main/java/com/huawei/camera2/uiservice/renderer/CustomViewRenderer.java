/*
 * Renders elements that supply their own views, wrapping the element's view and child view in a
 * RenderResult without building any UI itself.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.api.plugin.function.ICustomElement;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.uiservice.IRenderer;

/**
 * Renderer for elements that provide their own views
 */
class CustomViewRenderer implements IRenderer {

    CustomViewRenderer() {
    }

    @Override
    public RenderResult render(RendererParams rendererParams) {
        // Returns null when the element is not an ICustomElement or has no view, so callers must
        // cope with a missing result.
        if (rendererParams.getElement() instanceof ICustomElement) {
            ICustomElement element = (ICustomElement) rendererParams.getElement();
            if (element.getView() != null) {
                return new RenderResult().setView(element.getView()).setChildView(element.getChildView());
            }
        }

        return null;
    }

    /**
     * No enabled state is applied to the element's views.
     */
    @Override
    public void setEnabled(RenderResult renderResult, boolean enabled) {

    }

    @Override
    public boolean setValueAndListener(RenderResult renderResult, String value, UiElementInterface element, OnValueChangeListener listener) {
        if (element instanceof ICustomElement) {
            ICustomElement customElement = (ICustomElement) element;
            if (customElement.getView() != null) {
                // The value and listener are not used. The result is refreshed with the element's
                // current views, and true is returned only when a view exists.
                renderResult.setView(customElement.getView()).setChildView(customElement.getChildView());
                return true;
            }
        }
        return false;
    }
}
