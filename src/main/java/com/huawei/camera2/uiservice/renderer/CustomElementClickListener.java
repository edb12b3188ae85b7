/*
 * Forwards a click to CustomElementRenderer.onEntryClick, passing the renderer, item info, key and
 * element captured when the listener was built.
 */
package com.huawei.camera2.uiservice.renderer;

import android.view.View;

import com.huawei.camera2.api.plugin.function.CustomElementInterface;

public final class CustomElementClickListener implements View.OnClickListener {
    public final CustomElementInterface element;
    public final RendererItemInfo holder;
    public final String key;
    public final CustomElementRenderer renderer;

    public CustomElementClickListener(CustomElementRenderer customElementRenderer, RendererItemInfo rendererItemInfo, String key, CustomElementInterface customElementInterface) {
        this.renderer = customElementRenderer;
        this.holder = rendererItemInfo;
        this.key = key;
        this.element = customElementInterface;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is not passed on: every click on this listener reports the same fixed
        // entry, whichever view it was attached to.
        CustomElementRenderer.onEntryClick(this.renderer, this.holder, this.key, this.element);
    }
}
