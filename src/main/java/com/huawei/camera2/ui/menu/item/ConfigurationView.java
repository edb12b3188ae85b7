package com.huawei.camera2.ui.menu.item;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;

/**
 * A view that shows a second-level configuration inside the menu.
 */
public interface ConfigurationView {

    /**
     * initialization the UI.
     *
     * @param lvl2ItemConfiguration second item configuration
     * @param level2ItemView first item view
     * @param configuration      first item configuration
     */
    void initView(ConfigurationView lvl2ItemConfiguration, OptionView level2ItemView, MenuConfiguration configuration);

    /**
     * hide more view.
     *
     * @param lvl2ItemConfiguration second item configuration
     */
    void hideMoreView(ConfigurationView lvl2ItemConfiguration);

    /**
     * show more view.
     *
     * @param lvl2ItemConfiguration second item configuration
     */
    void showMoreView(ConfigurationView lvl2ItemConfiguration);
}
