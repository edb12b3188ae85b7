/*
 * Stands for the mode switcher while a switch animation is running. A slide during the animation
 * hands control to AnimationCachingState so the slide is queued rather than acted on. An animation
 * end or an exception returns the controller to NormalState.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.api.SwitchStateControllerInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;

import java.util.List;
import java.util.Map;

public class AnimatingState extends BaseState {
    public AnimatingState(SwitchStateControllerInterface controller) {
        super(controller);
    }

    /**
     * The new state is installed first and then given the same slide, so its count starts at plus
     * or minus one.
     */
    public void slide(ModeSwitcher.SlideDirection slideDirection) {
        ModeSwitchStateInterface nextState = new AnimationCachingState(switchStateController);
        switchStateController.changeState(nextState);
        // start cache animation
        nextState.slide(slideDirection);
    }

    public void onException() {
        ModeSwitchStateInterface nextState = new NormalState(switchStateController);
        switchStateController.changeState(nextState);
    }

    /**
     * All arguments are ignored here because nothing was queued during this animation.
     */
    public void onAnimationEnd(int newIndex, List<TextView> childViewList, Map<Integer, Integer> titleIndexMap,
                               String[] modeTitlesBali) {
        // animation arrive here after change, change to normal state
        ModeSwitchStateInterface nextState = new NormalState(switchStateController);
        switchStateController.changeState(nextState);
    }
}
