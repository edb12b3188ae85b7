package com.huawei.camera.controller.gesture;

/**
 * Single tap up listener
 * <p>
 * An single tap up listener could get notified of the single tap up
 * events via its callbacks. {@code onSingleTapUp} will be called when an
 * single tap up event happened.
 */
public interface OnSingleTapUpListener {
    /**
     * Notification of an single tap up event.
     *
     * @param x The x coordinate of the single tap up
     * @param y The y coordinate of the single tap up
     * @return True if handled the event, false otherwise
     */
    boolean onSingleTapUp(int x, int y);
}
