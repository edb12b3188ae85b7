package com.huawei.camera2.ui.container.modeswitch.api;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.ModeSwitchStateInterface;

import java.util.List;

/**
 * Drives the mode switcher state machine: taps, slides, delayed mode changes and index lookups
 * over the child title views.
 */
public interface SwitchStateControllerInterface {
    /**
     * change the switcher state
     *
     * @param state .
     */
    void changeState(ModeSwitchStateInterface state);

    /**
     * handle a single tap on a mode
     *
     * @param modelName .
     * @param restart   .
     */
    void handleSingleTapUp(String modelName, boolean restart);

    /**
     * handle a slide in the given direction
     *
     * @param direction .
     */
    void handleSlide(ModeSwitcher.SlideDirection direction);

    /**
     * restart animation for mode change
     *
     * @param currentModeGroupName .
     */
    void restartAnimation(String currentModeGroupName);

    /**
     * wait change mode for a while
     */
    void sendChangeModeTask();

    /**
     * remove change mode task from view
     */
    void clearWaitingChangeModeTask();

    /**
     * get current index
     *
     * @return .
     */
    int getCurrentIndex();

    /**
     * get child views from mode switcher view
     *
     * @return .
     */
    List<TextView> getChildViews();

    /**
     * get valid index
     *
     * @param index .
     * @return .
     */
    int getValidIndex(int index);

    /**
     * current mode group name
     * @param title titleName
     * @return modeGroupName
     */
    String getCurrentModeGroupNameByTitle(String title);
}
