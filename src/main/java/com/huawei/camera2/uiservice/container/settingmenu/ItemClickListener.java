/*
 * Opens a child menu when a setting row is tapped: the row view is looked up in the page's
 * view-to-item map, and the item found is passed to showChildMenu.
 */
package com.huawei.camera2.uiservice.container.settingmenu;

import android.view.View;

import com.huawei.camera2.ui.menu.list.CommonListMenu;
import com.huawei.camera2.ui.menu.list.RadioListMenu;
import com.huawei.camera2.utils.Log;

final class ItemClickListener implements CommonListMenu.OnItemClickedListener {
    final SettingMenuPage page;

    ItemClickListener(SettingMenuPage settingMenuPage) {
        this.page = settingMenuPage;
    }

    @Override // com.huawei.camera2.ui.menu.list.CommonListMenu.OnItemClickedListener
    public final void onItemClicked(View view, int index) {
        View item;
        if (view == null) {
            Log.error(SettingMenuPage.TAG, "onItemClicked: is null!");
        } else if (view.isEnabled() && (item = (View) this.page.viewItemMap.get(view)) != null && !(item instanceof RadioListMenu)) {
            SettingMenuPage.showChildMenu(this.page, item);
        }
    }
}
