/*
 * Immutable pair of integer offsets, set in the constructor and read through getX and getY.
 */
package com.huawei.camera.ui.component;

public class VideoAnimationInfo {
    private int mDeltaX;
    private int mDeltaY;

    public VideoAnimationInfo(int value_x, int value_y) {
        mDeltaX = value_x;
        mDeltaY = value_y;
    }

    public int getX() {
        return mDeltaX;
    }

    public int getY() {
        return mDeltaY;
    }
}
