package com.huawei.camera2.ui.container.modeswitch.api;

import androidx.annotation.NonNull;

import java.util.List;

import app.mode3.ModePluginWrap;

/**
 * model.
 */
public interface ModeSwitchModelInterface {

    /**
     * Init
     */
    void init();

    /**
     * init default camera mode.
     */
    void initDefaultCameraMode();

    /**
     * listener when mode is changed
     * @param currentMode
     */
    void onCurrentModeChanged(@NonNull ModePluginWrap currentMode);

    /**
     * save order in mode switcher.
     *
     * @param order mode order
     */
    void saveModeOrder(@NonNull List<ModeInfo> order);

    /**
     * end of edit in moreMenu, should remove modes in editing list.
     *
     * @param toRequest plugin modeGroupName mappings
     * @param buffer plugin modeGroupName mappings
     */
    void saveModeOrder(@NonNull List<ModeInfo> toRequest, @NonNull List<ModeInfo> buffer);

    /**
     * remove modes from specified menu type.
     *
     * @param infos setting mode list to show
     */
    void removeModes(List<ModeInfo> infos);

    /**
     * set current mode.
     *
     * @param groupName named.
     * @return mode state
     */
    int setCurrentMode(String groupName);

    /**
     * get show mode info from specified menu type.
     *
     * @param menuType .
     * @return modes that need to be showed.
     */
    List<ModeInfo> getShowingModes(ModeMenuType menuType);

    /**
     * switch to default mode.
     */
    void switchToDefaultMode();

    /**
     * get current mode group name.
     *
     * @return current mode group name.
     */
    String getCurrentModeGroupName();

    /**
     * Registers the receiver of more menu and edit button events.
     */
    void setMoreMenuEventListener(CustomizedButtonActiveListener customizedButtonActiveListener);

    /**
     * getTitleByModeGroupName name
     * @param modeGroupName mode group name
     * @return name
     */
    String getTitleByModeGroupName(String modeGroupName);

    /**
     * getModeGroupNameByTitle name
     * @param title title
     * @return modegroup name
     */
    String getModeGroupNameByTitle(String title);
}
