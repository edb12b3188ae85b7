/*
 * Queues slides that arrive while a mode-switch animation runs and replays them once it ends. Each
 * slide moves a signed counter. When the animation ends, the counter is checked against the
 * current index and the list edges. If a move is still possible, the target title is worked out
 * and a new animation is started in AnimatingState; otherwise the controller returns to
 * NormalState.
 */
package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.api.SwitchStateControllerInterface;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.utils.Log;

import app.shortcut.ViewAnimUtil;

import java.util.List;
import java.util.Map;

public class AnimationCachingState extends BaseState {
    private static final String TAG = "AnimationCachingState";

    /**
     * Net number of queued slides: plus one for each left slide and minus one for any other
     * direction.
     */
    private int slidePlusCount = 0;

    public AnimationCachingState(SwitchStateControllerInterface controller) {
        super(controller);
    }

    /**
     * Returns false when the queued slides cancel out or would push past an edge. With 5 children:
     * index 4 and count 2 gives false, index 0 and count -1 gives false, and index 2 and count -1
     * gives true.
     */
    @Override
    public boolean hasAnimationCached() {
        int oldIndex = switchStateController.getCurrentIndex();
        Log.debug(TAG, "currentIndex : {}, slidePlusCount: {}",
                oldIndex, slidePlusCount);
        List<TextView> childViewList = switchStateController.getChildViews();
        if (slidePlusCount == 0) {
            return false;
        }

        if (oldIndex == childViewList.size() - 1 && slidePlusCount > 0) {
            return false;
        }
        return oldIndex != 0 || slidePlusCount >= 0;
    }

    @Override
    public void slide(ModeSwitcher.SlideDirection slideDirection) {
        if (slideDirection == ModeSwitcher.SlideDirection.SLIDE_TO_LEFT) {
            slidePlusCount++;
        } else {
            slidePlusCount--;
        }
        Log.debug(TAG, "slidePlusCount: {}", slidePlusCount);
    }

    @Override
    public void onException() {
        ModeSwitchStateInterface nextState = new NormalState(switchStateController);
        switchStateController.changeState(nextState);
    }

    @Override
    public void onAnimationEnd(int newIndex, List<TextView> childViewList, Map<Integer, Integer> titleIndexMap,
                               String[] modeTitlesBali) {
        // The counter is cleared on this path so nothing stale carries over to a later caching
        // state.
        if (!hasAnimationCached()) {
            Log.debug(TAG, "not handle cached slide event, because index is the border already, index: {}", newIndex);
            slidePlusCount = 0;
            ModeSwitchStateInterface nextState = new NormalState(switchStateController);
            switchStateController.changeState(nextState);
            return;
        }

        switchStateController.clearWaitingChangeModeTask();

        // For example, newIndex 2 with two queued left slides asks the controller to validate
        // index 4.
        int targetIndex = switchStateController.getValidIndex(newIndex + slidePlusCount);
        Log.debug(TAG, "update layout for cached slide event, newIndex: {}", targetIndex);

        // On bad data this returns without changing state, so the controller stays in this caching
        // state.
        if (childViewList == null || childViewList.size() == 0
                || targetIndex < 0 || targetIndex >= childViewList.size()) {
            Log.error(TAG, "onAnimationEnd views or newIndex data error");
            return;
        }
        // Even if no title is found, the switch to AnimatingState below still happens.
        getModeTitleFromIndex(targetIndex, newIndex, childViewList, titleIndexMap, modeTitlesBali);
        ModeSwitchStateInterface nextState = new AnimatingState(switchStateController);
        switchStateController.changeState(nextState);
    }

    /**
     * get mode title from index
     *
     * @param targetIndex   targetIndex
     * @param newIndex      newIndex
     * @param childViewList childViewList
     * @param titleIndexMap titleIndexMap
     * @param modeTitlesBali modeTitlesBali
     */
    private void getModeTitleFromIndex(int targetIndex, int newIndex, List<TextView> childViewList,
                                       Map<Integer, Integer> titleIndexMap, String[] modeTitlesBali) {
        String aimTitle;
        // Only a String text gives a title; any other CharSequence leaves restartAnimation
        // uncalled.
        Object object = childViewList.get(targetIndex).getText();
        if (object instanceof String) {
            if (ViewAnimUtil.isBaliDisplayMode()) {
                // The title map must have exactly one entry per Bali title.
                if (titleIndexMap == null || titleIndexMap.size() == 0
                        || titleIndexMap.size() != modeTitlesBali.length) {
                    Log.error(TAG, "onAnimationEnd titleIndexMap data error");
                    return;
                }
                int sourceIndex0 = 0;
                // If newIndex has no entry in the map, counting starts from title 0.
                if (titleIndexMap.containsKey(newIndex)) {
                    sourceIndex0 = titleIndexMap.get(newIndex);
                }
                // This rewrites the field itself, turning a negative count into the same step
                // forward. With 5 titles, -2 becomes 3.
                while (slidePlusCount < 0) {
                    slidePlusCount += modeTitlesBali.length;
                }
                // For example, source 4 plus count 3 over 5 titles gives 7 % 5 = 2.
                int trueSourceIndex = (sourceIndex0 + slidePlusCount) % modeTitlesBali.length;
                if (trueSourceIndex < 0 || trueSourceIndex > modeTitlesBali.length - 1) {
                    trueSourceIndex = 0;
                }
                aimTitle = modeTitlesBali[trueSourceIndex];
            } else {
                aimTitle = (String) childViewList.get(targetIndex).getText();
            }
            switchStateController.restartAnimation(aimTitle);
        }
    }
}
