package com.huawei.camera2.ui.render;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;

/**
 * A renderer that turns a tip configuration into a UiElement.
 */
@SuppressWarnings("UnknownNullness")
public interface TipConfigurationRender {
    /**
     * Renders the appearance of the tip.
     *
     * @param context  the context.
     * @param item     the tip to be rendered.
     *
     * @return an UiElement representing the rendered tip.
     */
    UiElement render(Context context, final TipConfiguration item);
}
