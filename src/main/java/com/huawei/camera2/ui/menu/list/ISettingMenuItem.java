package com.huawei.camera2.ui.menu.list;

/**
 * Set the exit button settings list will call this interface.
 */

public interface ISettingMenuItem {
    /**
     * Receives the controller the item calls to close the settings list.
     */
    void setExitSettingMenuController(IExitSettingMenuController mExitSettingMenuController);

    /**
     * If the settings view needs to exit the settings list.
     */
    public interface IExitSettingMenuController {
        void exitSelf();
    }
}
