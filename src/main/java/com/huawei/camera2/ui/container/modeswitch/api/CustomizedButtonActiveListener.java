package com.huawei.camera2.ui.container.modeswitch.api;

/**
 * Receives presses on the customizable buttons next to the mode list, the more menu toggle and the
 * edit entry.
 */
public interface CustomizedButtonActiveListener {

    /**
     * Callback for more menu
     * @param isMore
     */
    void onMoreActive(boolean isMore);

    /**
     * Callback for edit menu
     */
    void onEditActive();
}
