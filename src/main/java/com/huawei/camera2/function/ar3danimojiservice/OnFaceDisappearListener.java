/*
 * Turns a stream of face counts into a single onFaceDisappear call once zero faces have been
 * reported more than 40 times in a row. Any non-zero count resets the streak and re-arms the
 * callback, so zeros 1 through 41 fire it on the 41st and further zeros do not fire it again.
 */
package com.huawei.camera2.function.ar3danimojiservice;

import com.huawei.camera2.plugin.IOnFaceCountListener;

/**
 * OnFaceDisappearListener when the face disappear.
 */
public abstract class OnFaceDisappearListener implements IOnFaceCountListener {

    private int mFaceDisappearStableCount = 0;
    private boolean isFaceDisappeared = false;

    @Override
    public final void onFaceCount(int count) {
        if (count == 0) {
            mFaceDisappearStableCount++;
        } else {
            mFaceDisappearStableCount = 0;
            isFaceDisappeared = false;
        }
        if (mFaceDisappearStableCount > 40 && !isFaceDisappeared) {
            onFaceDisappear();
            isFaceDisappeared = true;
        }
    }

    /**
     * when face disappear.
     */
    public abstract void onFaceDisappear();

}
