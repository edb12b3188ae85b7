package com.huawei.camera2.ui.container.modeswitch.api;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;

/**
 * View interface for switch module
 */
public interface ModeSwitchViewInterface {

    /**
     * Tells the presenter which kind of mode view this is, so it can route updates to the right
     * view.
     */
    Type getType();

    /**
     * update ui when mode is changed
     *
     * @param oldGroupName old mode;
     * @param newGroupName new mode;
     */
    void updateUiForModeChanged(String oldGroupName, String newGroupName);

    /**
     * update ui when available modes is changed
     *
     * @return result of the update
     */
    boolean updateUiForAvailableModesChanged();

    /**
     * init.
     *
     * @param uiController .
     * @param service      .
     */
    void init(UiController uiController, PlatformService service);
    /**
     * Show view
     */
    void show();

    /**
     * Hide view
     */
    void hide();

    /**
     * set model presenter.
     *
     * @param presenter .
     */
    void setModeSwitchPresenter(ModeSwitchPresenterInterface presenter);

    /**
     * Mode type
     */
    enum Type {
        /**
         * mode switcher
         */
        MODE_SWITCHER,
        /**
         * mode indicator
         */
        MODE_INDICATOR,
        /**
         * more menu
         */
        MORE_MENU,
        /**
         * mode page
         */
        MODE_EDIT_PAGE,
        /**
         * mode menu
         */
        MODE_MENU_INFO,
        /**
         * group more menu
         */
        GROUP_MORE_MENU;
    }
}
