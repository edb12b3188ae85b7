package com.huawei.camera2.ui.container.modeswitch.view.switcher.state;

import android.widget.TextView;

import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;

import java.util.List;
import java.util.Map;

/**
 * Contract for mode-switcher states; each state may replace itself through the controller on these
 * events.
 */
public interface ModeSwitchStateInterface {
    /**
     * onSingleTapUp
     *
     * @param x              x
     * @param y              y
     * @param childViewList  childViewList
     * @param baseModeName   baseModeName
     * @param targetModeName targetModeName
     * @return boolean
     */
    boolean onSingleTapUp(int x, int y, List<TextView> childViewList, String baseModeName, String targetModeName);

    /**
     * onAnimationStart
     */
    void onAnimationStart();

    /**
     * onException
     */
    void onException();

    /**
     * slide
     *
     * @param slideDirection slideDirection
     */
    void slide(ModeSwitcher.SlideDirection slideDirection);

    /**
     * onAnimationEnd
     *
     * @param newIndex       newIndex
     * @param childViewList  childViewList
     * @param titleIndexMap  titleIndexMap
     * @param modeTitlesBali modeTitlesBali
     */
    void onAnimationEnd(int newIndex, List<TextView> childViewList,
                        Map<Integer, Integer> titleIndexMap, String[] modeTitlesBali);

    /**
     * hasAnimationCached
     *
     * @return boolean
     */
    boolean hasAnimationCached();

}
