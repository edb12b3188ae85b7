/*
 * Holds one adjustable item: a string resource for its name, a drawable resource for its seek bar
 * thumb, and a starting progress that AdjustView clamps to 0–255.
 */
package com.huawei.camera.ui.adjust;

/**
 * An adjustable item with a name, thumb and progress.
 *
 */
public class Action {

    private int mNameRes;
    private int mThumbRes;
    private int mProgress;

    public int getNameRes() {
        return mNameRes;
    }

    public int getThumbRes() {
        return mThumbRes;
    }

    public int getProgress() {
        return mProgress;
    }

    public Action(int nameRes, int thumbRes, int progress) {
        mNameRes = nameRes;
        mThumbRes = thumbRes;
        mProgress = progress;
    }
}
