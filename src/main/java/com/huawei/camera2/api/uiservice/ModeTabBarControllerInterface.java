package com.huawei.camera2.api.uiservice;

import android.view.View;

/**
 * Interface for ModeTabBarController in ui service.
 */
public interface ModeTabBarControllerInterface {

    /**
     * add ModeTab View to ModeTab
     * @param modeTabBarView ModeTabBarView
     */
    void addModeBar(View modeTabBarView);

    /**
     *remove ModeTab view from ModeTab
     */
    void removeModeBar(View modeTabBarView);
}
