package com.huawei.camera2.ui.menu.item.scrollbar;

/**
 * Listener of a scroll bar: told when the bar is shown or hidden and when its value changes.
 */
public interface OnScrollBarChangedListener {
    /**
     * Called when the scroll bar is hidden.
     *
     * @param isUpdateUi whether the change comes with a smooth animation / ui update
     */
    void onScrollBarHidden(boolean isUpdateUi);

    /**
     * Called when the scroll bar is shown.
     *
     * @param isUpdateUi whether the change comes with a smooth animation / ui update
     */
    void onScrollBarShown(boolean isUpdateUi);

    /**
     * Called when the value of the scroll bar changes.
     *
     * @param value the new value
     * @param isFromUser true when the user changed it, false when it was set by code
     */
    void onScrollBarValueChanged(String value, boolean isFromUser);
}
