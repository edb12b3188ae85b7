package com.huawei.camera2.ui.gesture;

/**
 * OnSingleTapUpListener{@link OnSingleTapUpListener}.
 */
public interface OnSingleTapUpListener {

    /**
     * Notified of single tap events.
     * @param x The x.
     * @param y The y.
     * @return True continue to handle tap up gesture, false otherwise.
     */
    boolean onSingleTapUp(int x, int y);
}
