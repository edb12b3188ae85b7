package com.huawei.camera2.ui.container.modeswitch.api;

import androidx.annotation.NonNull;

import java.util.List;

import app.mode3.ModePluginWrap;

/**
 * presenter.
 */
public interface ModeSwitchPresenterInterface {

    /**
     * Init
     */
    void init();

    /**
     * Init Default Camera Mode
     */
    void initDefaultCameraMode();

    /**
     * Add ModeSwitch view
     *
     * @param modeSwitchViewInterface mode switch view
     */
    void addModeSwitchView(ModeSwitchViewInterface modeSwitchViewInterface);

    /**
     * listener when mode is changed end
     *
     * @param cameraMode    camera mode info
     * @param currentViewId current view id
     */
    void onCurrentModeChanged(@NonNull ModePluginWrap cameraMode, String currentViewId);

    /**
     * save order in mode switcher
     *
     * @param modeRank current mode rank
     */
    void saveModeOrder(@NonNull List<ModeInfo> modeRank);

    /**
     * 模式重新排序
     *
     * @param reRankModeList 重新排序后modeInfo集合
     * @param recoveryList   隐藏模式集合
     */
    void saveSwitcherModeOrder(@NonNull List<ModeInfo> reRankModeList, @NonNull List<ModeInfo> recoveryList);

    /**
     * remove mode from type
     *
     * @param cameraModes setting mode list to show
     */
    void removeModes(List<ModeInfo> cameraModes);

    /**
     * set current mode
     *
     * @param modeGroupName named
     * @return mode status
     */
    int setCurrentMode(String modeGroupName);

    /**
     * get show mode info.
     *
     * @param type menu type.
     * @return modes that need to be showed.
     */
    List<ModeInfo> getShowingModes(ModeMenuType type);

    /**
     * switch to default mode
     */
    void switchToDefaultMode();

    /**
     * get current mode group name
     *
     * @return current mode group name
     */
    String getCurrentModeGroupName();

    /**
     * get title by modeGroupName
     *
     * @param modeGroupName mode group name
     * @return title
     */
    String getTitleByModeGroupName(String modeGroupName);

    /**
     * get modeGroupName by title
     *
     * @param title title name
     * @return modeGroupName
     */
    String getModeGroupNameByTitle(String title);
}
