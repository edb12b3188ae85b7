/*
 * Carries which side the front-panorama direction arrow should slide toward and how many extra
 * passes its animation repeats.
 */
package com.huawei.camera2.mode.panorama.ui.front;

public class AnimationInfo {
    private boolean mShowLeft;
    private int mRepeatCount;

    public AnimationInfo(boolean showLeft, int repeatCount) {
        mShowLeft = showLeft;
        mRepeatCount = repeatCount;
    }

    public boolean showLeftAnimation() {
        return mShowLeft;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }
}
