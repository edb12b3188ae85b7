/*
 * Default state behaviour that the concrete mode-switch states override in part. It holds the
 * controller that subclasses use to change state and reach the switcher. Every event here is
 * ignored: taps are reported as not handled and no animation counts as cached.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.api.SwitchStateControllerInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

public class BaseState implements ModeSwitchStateInterface {
    private static final String TAG = "BaseState";
    /**
     * Subclasses call changeState on this controller to move to the next state.
     */
    protected SwitchStateControllerInterface switchStateController;


    public BaseState(SwitchStateControllerInterface stateController) {
        this.switchStateController = stateController;
    }

    /**
     * Returning false tells the caller the tap was not consumed.
     */
    @Override
    public boolean onSingleTapUp(int x, int y, List<TextView> childViewList, String baseModeName,
                                 String targetModeName) {
        Log.debug(TAG, "not response onSingleTapUp");
        return false;
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onException() {

    }

    @Override
    public void slide(ModeSwitcher.SlideDirection slideDirection) {

    }

    @Override
    public void onAnimationEnd(int newIndex, List<TextView> childViewList, Map<Integer, Integer> titleIndexMap,
                               String[] modeTitlesBali) {

    }

    @Override
    public boolean hasAnimationCached() {
        return false;
    }
}
