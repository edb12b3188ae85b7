package com.huawei.camera2.ui.menu.item;

/**
 * MenuItem interface definition, one item for a menu.
 *
 */
public interface MenuItem {
    /**
     * Adjust menu item layout params.
     */
    void resetMenuItemLayoutParams();

    /**
     * If the menu item is switch button for car, reset it touch rect, let it to response the touching or slide action as
     * soon as possible.
     */
    void resetTouchRectForCar();

    /**
     * Set divider visibility of the menu item.
     * @param visibility whether the divider is visible
     */
    void setDividerVisibility(boolean visibility);
}
