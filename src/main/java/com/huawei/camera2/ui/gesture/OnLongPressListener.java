package com.huawei.camera2.ui.gesture;

/**
 * OnLongPressListener{@link OnLongPressListener}.
 */
public interface OnLongPressListener {

    /**
     * Notified of long press events.
     * @param x The x.
     * @param y The y.
     * @return True continue to handle long press gesture, false otherwise.
     */
    boolean onLongPress(int x, int y);
}
