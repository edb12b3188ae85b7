package com.huawei.camera2.function.aranimojiservice;

import com.huawei.camera2.plugin.IOnFaceCountListener;

/**
 * Face count listener.
 * Implement the following two abstract methods for corresponding operation.
 * If no face is detected for more than 40 consecutive frames,
 * onFaceDisappear is called back once.
 * While a face is considered present, onFaceAppear is called back
 * on every face count update.
 */
public abstract class OnFaceDisappearListener implements IOnFaceCountListener {

    /**
     * Counts consecutive frames with zero faces. Any non-zero count resets it to 0.
     */
    private int mFaceDisappearStableCount = 0;
    private boolean mIsFaceDisappeared = false;

    public abstract void onFaceDisappear();

    public abstract void onFaceAppear();

    @Override
    public final void onFaceCount(int faceCount) {
        if (faceCount == 0) {
            mFaceDisappearStableCount++;
        } else {
            mFaceDisappearStableCount = 0;
            mIsFaceDisappeared = false;
        }
        // Fires on the 41st consecutive empty frame, because the count must exceed 40. The flag
        // then stops it from repeating.
        if (mFaceDisappearStableCount > 40 && !mIsFaceDisappeared) {
            onFaceDisappear();
            mIsFaceDisappeared = true;
        } else if (!mIsFaceDisappeared) {
            onFaceAppear();
        }
    }

    public void reset() {
        // Only the flag is cleared and the counter is kept. If the counter is already above 40,
        // the next empty frame fires onFaceDisappear again.
        mIsFaceDisappeared = false;
    }
}
