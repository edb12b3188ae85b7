package com.huawei.camera2.ui.container.modeswitch.api;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.state.IModeSwitchState;

import java.util.List;

/**
 * For switcher status switch when touch, or slide events happens
 */
public interface ISwitchStateController {
    /**
     * After the sliding, the current mode doesn't change immediately, but a while later.
     */
    void sendChangeModeTask();

    /**
     * When user slide screen back before switch mode, the task should be cancelled.
     */
    void clearWaitingChangeModeTask();

    /**
     * Turn to normal state with animation
     * @param slideDirection direction of the slide
     */
    void handleSlide(ModeSwitcher.SlideDirection slideDirection);

    /**
     * Turn to start slide switch animation with target mode
     * @param targetModeTag target mode to slide to
     */
    void handleSingleTapUp(String targetModeTag);

    /**
     * Replaces the active switcher state; slide and touch handling then follow the new state's
     * rules.
     */
    void changeState(IModeSwitchState slideState);

    /**
     * Reset normal state view components if slide animation is still running
     */
    void restartAnimation(String targetModeTag);

    /**
     * @return index of current mode
     */
    int getCurrentIndex();

    /**
     * @param index TextView index of the current mode
     * @return a right index
     */
    int getValidIndex(int index);

    /**
     * @return child views of the switcher
     */
    List<TextView> getChildViews();

    /**
     * Maps a displayed title back to its mode group name so that a tapped or slid-to title can be
     * turned into a mode switch.
     */
    String getCurrentModeGroupNameByTitle(String title);
}
