package com.huawei.camera2.ui.gesture;

/**
 * OnMoveListener{@link OnMoveListener}.
 */
public interface OnMoveListener {
    /**
     * Notified when a move begins.
     * 
     * @param x The x.
     * @param y The y.
     * @return True continue to handle move gesture, false otherwise.
     */
    boolean onMoveBegin(int x, int y);

    /**
     * Notified of move events.
     * 
     * @param x The x.
     * @param y The y.
     * @return True continue to handle move gesture, false otherwise.
     */
    boolean onMove(int x, int y);

    /**
     * OnMoveEnd.
     * @param x x.
     * @param y y.
     */
    void onMoveEnd(int x, int y);
}
