/*
 * Passes each value and value string unchanged to the wrapped listener; FullPageRenderer uses it
 * to connect a StickerPage to the renderer's caller.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.uiservice.RendererInterface;

final class ValueChangeForwarder implements RendererInterface.OnValueChangeListener {
    final RendererInterface.OnValueChangeListener listener;

    ValueChangeForwarder(RendererInterface.OnValueChangeListener onValueChangeListener) {
        this.listener = onValueChangeListener;
    }

    @Override // com.huawei.camera2.uiservice.RendererInterface.OnValueChangeListener
    public final void onValueChanged(String value, String valueString) {
        this.listener.onValueChanged(value, valueString);
    }
}
