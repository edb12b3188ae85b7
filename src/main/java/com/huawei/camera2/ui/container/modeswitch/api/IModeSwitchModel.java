package com.huawei.camera2.ui.container.modeswitch.api;

import com.huawei.camera2.plugin.mode.ModePluginWrap;

import java.util.List;

/**
 * Contract between the mode switcher views and the data layer that holds mode order, the showing
 * modes and the current mode group.
 */
public interface IModeSwitchModel {

    /**
     * prepare initial data for mode switcher
     */
    void init();

    /**
     * get current mode order after add mode or remove mode
     * @param type1 see {@link ModeMenuType }
     * @return modes order list
     */
    List<ModeInfo> getShowingModes(ModeMenuType type1);

    /**
     * save mode order after dragging
     * @param showingModes showing modes
     */
    void saveModeOrder(List<ModeInfo> showingModes);

    /**
     * set more menu callback, when more menu item is clicked, do something
     * @param listener {@link CustomizedButtonActiveListener} to be called while an item in the menu is clicked
     */
    void setMoreMenuEventListener(CustomizedButtonActiveListener listener);

    /**
     * remove mode
     * @param removeModes remove mode name list
     */
    void removeModes(List<ModeInfo> removeModes);

    /**
     * switch mode plugin in mode switcher
     * @param modeGroups mode group name
     * @return true: change mode success
     *         false: change mode fail
     */
    boolean setCurrentMode(String modeGroups);

    /**
     * switch to default mode
     */
    void switchToDefaultMode();

    /**
     * trigger while mode plugin actually changed, trigger by platform
     * @param currentModePlugin current mode plugin
     */
    void onCurrentModeChanged(ModePluginWrap currentModePlugin);

    /**
     * get current mode group name
     * @return current mode group name
     */
    String getCurrentModeGroupName();

    /**
     * get mappings between title and mode name
     * @param title title displayed while switching
     * @return mode group name queried through title
     */
    String getModeGroupNameByTitle(String title);

    /**
     * get mappings between mode name and title
     * @param modeGroups mode groups to be queried for title
     */
    String getTitleByModeGroupName(String modeGroups);
}
