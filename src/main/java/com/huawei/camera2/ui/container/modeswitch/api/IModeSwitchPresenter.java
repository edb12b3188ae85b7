/*
 * Declares what mode-switch views call on their presenter: the IModeSwitchModel operations except
 * the more-menu listener, plus addModeSwitchView, which attaches a menu, indicator or switcher
 * view to the presenter.
 */
package com.huawei.camera2.ui.container.modeswitch.api;

import com.huawei.camera2.plugin.mode.ModePluginWrap;

import java.util.List;

public interface IModeSwitchPresenter {
    void init();

    void saveModeOrder(List<ModeInfo> showingModes);

    void removeModes(List<ModeInfo> removeModes);

    boolean setCurrentMode(String path);

    void onCurrentModeChanged(ModePluginWrap currentModePlugin);

    void switchToDefaultMode();

    void addModeSwitchView(IModeSwitchView moreMenu);

    List<ModeInfo> getShowingModes(ModeMenuType type);

    String getCurrentModeGroupName();

    String getModeGroupNameByTitle(String title);

    String getTitleByModeGroupName(String modeGroups);
}
