package com.huawei.camera2.ui.render;

import android.content.Context;

import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.uicontroller.UiElement;

/**
 * This interface is used to render range configurations of the Camera application UI.
 */
public interface RangeConfigurationRender {
    /**
     * Generates the view component of the range configuration.
     * @param context current context.
     * @param rangeConfiguration RangeConfiguration
     * @return ui element. If the configuration not correct, return null
     */
    UiElement render(Context context, RangeConfiguration rangeConfiguration);
}
