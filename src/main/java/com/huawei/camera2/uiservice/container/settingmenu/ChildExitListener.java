/*
 * Lets a child settings menu close itself: exitSelf asks the owning SettingMenuPage to reset its
 * child menu, but only while a child menu view is present.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import com.huawei.camera2.ui.menu.list.SettingMenuItemInterface;
import com.huawei.camera2.utils.Log;

final class ChildExitListener implements SettingMenuItemInterface.ExitSettingMenuControllerInterface {
    final SettingMenuPage page;

    ChildExitListener(SettingMenuPage settingMenuPage) {
        this.page = settingMenuPage;
    }

    @Override // com.huawei.camera2.ui.menu.list.SettingMenuItemInterface.ExitSettingMenuControllerInterface
    public final void exitSelf() {
        Log.info(SettingMenuPage.TAG, "setting menu child exit");
        SettingMenuPage settingMenuPage = this.page;
        // A null child view means no child menu is open, so there is nothing to reset.
        if (settingMenuPage.childMenuView != null) {
            settingMenuPage.resetChildMenu();
        }
    }
}
