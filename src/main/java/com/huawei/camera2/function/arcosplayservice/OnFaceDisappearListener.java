package com.huawei.camera2.function.arcosplayservice;

import com.huawei.camera2.plugin.IOnFaceCountListener;

/**
 * Debounces face-count callbacks. onFaceDisappear fires once after more than 40 consecutive zero
 * counts, for example on the 41st. While not disappeared, every other callback calls onFaceAppear.
 */
public abstract class OnFaceDisappearListener implements IOnFaceCountListener {

    // the continuous count of callbacks without faces
    private int mFaceDisappearStableCount = 0;
    // true:means the face has been absent for more than the stable count we define
    private boolean isFaceDisappeared = false;

    @Override
    public final void onFaceCount(int faceCount) {
        if (faceCount == 0) {
            mFaceDisappearStableCount++;
        } else {
            mFaceDisappearStableCount = 0;
            isFaceDisappeared = false;
        }
        // no face for more than 40 consecutive callbacks
        if (mFaceDisappearStableCount > 40 && !isFaceDisappeared) {
            onFaceDisappear();
            isFaceDisappeared = true;
        } else if (!isFaceDisappeared) {
            onFaceAppear();
        }
    }

    /**
     * Only the flag is cleared, not the counter. If the count is already past 40, the next zero
     * callback fires onFaceDisappear at once.
     */
    public void reset() {
        isFaceDisappeared = false;
    }

    /**
     * called on each face count update while the face is not considered disappeared.
     *
     * After onFaceDisappear is called, this method is not called again until a face is counted again.
     */
    public abstract void onFaceAppear();
    /**
     * called once when no face has been counted for more than 40 consecutive callbacks
     */
    public abstract void onFaceDisappear();
}
