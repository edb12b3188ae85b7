/*
 * Idle mode-switcher state. Slides and taps act on the controller at once. When an animation
 * starts, the controller moves to AnimatingState so later slides get queued instead of handled
 * directly.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.ui.container.modeswitch.api.SwitchStateControllerInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

public class NormalState extends BaseState {
    private static final String TAG = "NormalState";

    public NormalState(SwitchStateControllerInterface controller) {
        super(controller);
    }

    @Override
    public void onAnimationEnd(int newIndex, List<TextView> childViewList, Map<Integer, Integer> titleIndexMap,
                               String[] modeTitlesBali) {
    }

    /**
     * Switches state as soon as any animation begins; from then on slides go through
     * AnimatingState.
     */
    @Override
    public void onAnimationStart() {
        ModeSwitchStateInterface nextState = new AnimatingState(switchStateController);
        switchStateController.changeState(nextState);
    }

    /**
     * Unlike the animating states, the slide is passed straight to the controller rather than
     * counted.
     */
    @Override
    public void slide(ModeSwitcher.SlideDirection slideDirection) {
        switchStateController.handleSlide(slideDirection);
    }

    @Override
    public boolean onSingleTapUp(int x, int y, @NonNull List<TextView> childViewList, @NonNull String baseModeName,
                                 @NonNull String targetModeName) {
        // The first child whose bounds, widened by the tap padding, contain the point takes the
        // tap; later children are not checked.
        for (TextView viewChild : childViewList) {
            // check click
            if (UiUtil.isPointInView(viewChild, x, y, ModeSwitcher.TAP_HOT_SPACE_PADDING)) {
                // A hit view with null text still consumes the tap but switches nothing.
                if (viewChild.getText() != null) {
                    String viewTitle = viewChild.getText().toString();

                    // check mode select duplicated
                    if (viewTitle.equals(targetModeName)) {
                        Log.info(TAG, "click the selected duplicate, not response click");
                        return true;
                    }

                    // The tapped title is turned into a mode group name before it is handed to the
                    // controller.
                    String modeName = switchStateController.getCurrentModeGroupNameByTitle(viewTitle);
                    switchStateController.handleSingleTapUp(modeName, true);
                }
                return true;
            }
        }
        // A tap that misses every child is reported as not handled, so the caller may handle it
        // another way.
        return false;
    }

}
