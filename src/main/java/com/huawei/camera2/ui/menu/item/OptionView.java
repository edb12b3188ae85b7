package com.huawei.camera2.ui.menu.item;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;

/**
 * The interface of menu option view.
 */

public interface OptionView {
    /**
     * Initialize OptionView, automatically fill views and register necessary reactions.
     * @param configuration1 the option menu configuration
     * @param configuration2 the specific configuration
     */
    void initView(MenuConfiguration configuration1, MenuConfiguration configuration2);

    /**
     * Update OptionView.
     */
    void update();

    /**
     * Set whether the menu's choose state.
     * @param chosen the choose state
     */
    void setChooseState(boolean chosen);

    /**
     * Set the VisibilityChangeListener of the Level2Configuration.
     * @param listener the given listener
     */
    void setOnLevel2ConfigurationVisibilityChangeListener(VisibilityChangeListener listener);

    /**
     * Interface for level2Configuration visibility change.
     */
    interface VisibilityChangeListener {
        /**
         * Callback for level2Configuration's visibility changed event.
         * @param visibility the level2Configuration's new visibility
         */
        void onVisibilityChanged(boolean visibility);
    }
}
