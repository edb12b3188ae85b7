package com.huawei.camera.controller.gesture;

/**
 * Long press listener
 * <p>
 * A long press listener could get notified of the long press events via
 * its callbacks. Called when an long press happened.
 */
public interface OnLongPressListener {
    /**
     * Notification of a long press event. Returning true starts a move
     * gesture from the long-press position.
     *
     * @param x The x coordinate of the long-press
     * @param y The y coordinate of the long-press
     * @return True if handled the event, false otherwise
     */
    boolean onLongPress(int x, int y);
}
