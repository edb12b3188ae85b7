package com.huawei.camera2.ui.menu.item.scrollbar;

/**
 * Contract for a value-driven bar that can be shown, hidden and notified of changes through one
 * listener.
 */
public interface IScrollBar {

    /**
     * Show the ScrollBar.
     */
    void show();

    /**
     * Hide the ScrollBar.
     */
    void hide();

    /**
     * Set the ScrollBar value.
     * @param value the ScrollBar value.
     */
    void setValue(String value);

    /**
     *Set the listener to ScrollBar.
     * @param scrollBarListener the listener.
     */
    void setOnScrollBarChangeListener(OnScrollBarChangedListener scrollBarListener);
}
