/*
 * Lets a settings menu element take a controller whose exitSelf it calls to close the menu.
 */
package com.huawei.camera2.ui.menu.list;

public interface SettingMenuItemInterface {

    public interface ExitSettingMenuControllerInterface {
        void exitSelf();
    }

    void setExitSettingMenuController(ExitSettingMenuControllerInterface exitSettingMenuControllerInterface);
}
