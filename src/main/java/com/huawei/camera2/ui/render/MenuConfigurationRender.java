package com.huawei.camera2.ui.render;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;

/**
 * Renders option configurations as menu ui elements.
 */
public interface MenuConfigurationRender {
    /**
     * Generate this Java drawing item.
     * @param context context
     * @param optionConfiguration optionConfiguration
     * @return return to the correct UI element, otherwise return null.
     */
    UiElement render(Context context, OptionConfiguration optionConfiguration);
}
