package com.huawei.camera2.ui.container.modeswitch.api;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.UiController;

/**
 * Implemented by each UI that shows modes; getType tells the presenter which kind of view it is
 * dealing with.
 */
public interface IModeSwitchView {

    /**
     * One constant per kind of view: the switcher bar, the indicator, the more menu, the edit page
     * and the menu info view.
     */
    enum Type {
        MODE_SWITCHER,
        MODE_INDICATOR,
        MORE_MENU,
        MODE_EDIT_PAGE,
        MODE_MENU_INFO
    }

    /**
     * Bind Presenter for view which represent dynamic menu or mode switcher view.
     * View interacts with model through presenter.
     * @param presenter {@link IModeSwitchPresenter}
     */
    void setModeSwitchPresenter(IModeSwitchPresenter presenter);

    /**
     * initialize when be created. mainly get view from Ui Controller
     * @param uiController uiController
     * @param platformService platformService
     */
    void init(UiController uiController, PlatformService platformService);

    /**
     * show view when special case happens, like trigger by 'show more' icon
     */
    void show();

    /**
     * hide view when special case happens, like 'remove' icon clicked in more menu
     */
    void hide();

    /**
     * refresh UI when mode switched
     * @param oldModeGroupName mode groups
     * @param currentModeGroupName mode groups
     */
    void updateUIForModeChanged(String oldModeGroupName, String currentModeGroupName);

    /**
     * update UI for available mode changed.
     * update UI as implementation of view class
     */
    boolean updateUIForAvailableModesChanged();

    /**
     * {@link Type} get type of the view which implements the interface
     * @return type
     */
    Type getType();
}
