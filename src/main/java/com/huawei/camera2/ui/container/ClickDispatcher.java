/*
 * Routes one View click to one of four handlers, chosen by the classId fixed at construction, so
 * one listener class can serve several screens. The target must be the type that the chosen branch
 * casts to, or onClick throws ClassCastException.
 */
package com.huawei.camera2.ui.container;

import android.view.View;

import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.element.userguide.UserGuideLayout;
import com.huawei.camera2.uiservice.container.settingmenu.SettingMenuPage;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.VibrateUtil;

public final class ClickDispatcher implements View.OnClickListener {
    public final int classId;
    public final Object target;

    public ClickDispatcher(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int classId = this.classId;
        Object target = this.target;
        // Values 0, 1 and 2 each pick a specific handler; any other value, negative ones included,
        // falls to the settings-menu branch.
        switch (classId) {
            case 0:
                SlideTipView.dispatchGotItClick((SlideTipView) target, view);
                return;
            case 1:
                ((ModeEditPage) target).handleCancelClick(view);
                return;
            case 2:
                ((UserGuideLayout) target).onLeftButtonClick(view);
                return;
            default:
                SettingMenuPage settingMenuPage = (SettingMenuPage) target;
                // getClass() throws NullPointerException on a null target before the
                // show-setting-menu flag is cleared or the vibration runs, so a bad target leaves
                // no partial effect.
                settingMenuPage.getClass();
                AppUtil.setIsShouldShowSettingMenu(false);
                VibrateUtil.doClickWithCheck();
                settingMenuPage.hide();
                return;
        }
    }
}
