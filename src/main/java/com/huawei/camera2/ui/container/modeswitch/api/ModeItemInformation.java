package com.huawei.camera2.ui.container.modeswitch.api;

import android.graphics.Rect;

/**
 * get mode information.
 */
public interface ModeItemInformation {

    /**
     * get mode rect to show animation.
     *
     * @param groupName .
     * @return rect .
     */
    Rect getModeRect(String groupName);

    /**
     * get mode title to show animation.
     *
     * @param groupName .
     * @return mode title .
     */
    String getModeTitle(String groupName);

    /**
     * get middle position of mode in switcher
     */
    int getModeMiddle();

    /**
     * called when a mode is clicked
     *
     * @param groupName .
     */
    void onModeClick(String groupName);
}
