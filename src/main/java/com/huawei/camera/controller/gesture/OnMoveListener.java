package com.huawei.camera.controller.gesture;

/**
 * Move listener
 * <p>
 * A move listener could get notified of the move events via its
 * callbacks. {@code onMoveBegin} will be called when a move gesture have
 * started. {@code onMove} will be called when a move gesture is in
 * progress. {@code onMoveEnd} will be called when a move event ended.
 */
public interface OnMoveListener {
    /**
     * Called when a move gesture have started
     *
     * @param x position indicate where the event happens
     * @param y position indicate where the event happens
     * @return True if handle the event, false otherwise
     */
    public boolean onMoveBegin(int x, int y);

    /**
     * Called when a move gesture in progress
     *
     * @param x position indicate where the event happens
     * @param y position indicate where the event happens
     * @return True if handle the event, false otherwise
     */
    public boolean onMove(int x, int y);

    /**
     * Called when a move gesture ended
     *
     * @param x position indicate where the event happens
     * @param y position indicate where the event happens
     */
    public void onMoveEnd(int x, int y);
}
