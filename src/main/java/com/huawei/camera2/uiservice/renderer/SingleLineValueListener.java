package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.uiservice.RendererInterface;

/**
 * listener for Single line value
 */
public final class SingleLineValueListener implements RendererInterface.OnValueChangeListener {
    public final RendererItemInfo info;

    /**
     * Constructors.
     * @param info the renderer item information whose primary view shows the value
     */
    public SingleLineValueListener(RendererItemInfo info) {
        this.info = info;
    }

    @Override
    public void onValueChanged(String oldValue, String newValue) {
        SingleLineMenuItem primaryView = info.getPrimaryView();
        primaryView.setCurrentValue(newValue);
    }
}
