/*
 * Immutable pair: whether to animate the left guide arrow (true) or the right one, and how many
 * times the animation repeats.
 */
package com.huawei.camera.ui.component.panorama.frontPanorama;

public class AnimationInfo {
    private boolean mShowLeft;
    private int mRepeatCount;

    public AnimationInfo(boolean showLeft, int count) {
        mShowLeft = showLeft;
        mRepeatCount = count;
    }

    public boolean showLeftAnimation() {
        return mShowLeft;
    }

    public int getRepeatCount() {
        return mRepeatCount;
    }
}
