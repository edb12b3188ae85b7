package com.huawei.camera2.ui.container.modeswitch.api;

/**
 * Types of menus that parent mode list....
 */
public enum ModeMenuType {
    /**
     * The item in mode switcher
     */
    MODE_SWITCHER_MODE,
    /**
     * The item in more menu
     */
    MORE_MENU_MODE,
    /**
     * The item of customized mode
     */
    MODE_EDIT_PAGE,
    /**
     * Group edit page
     */
    GROUP_MODE_EDIT_PAGE,

    /**
     * mode menu info
     */
    MODE_MENU_INFO
}
