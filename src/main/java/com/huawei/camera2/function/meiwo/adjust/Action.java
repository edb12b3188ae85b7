package com.huawei.camera2.function.meiwo.adjust;

/**
 * Action.
 */
public class Action {
    private int mNameRes;
    private int mThumbRes;
    private int mProgress;

    /**
     * Obtain adjust name.
     * @return adjust name
     */
    public int getNameRes() {
        return mNameRes;
    }

    /**
     * Obtain adjust thumbnail picture resource.
     * @return thumbnail picture resource
     */
    public int getThumbRes() {
        return mThumbRes;
    }

    /**
     * Obtain adjust progress.
     * @return adjust progress
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Construct a action.
     * @param nameRes the resource of name
     * @param thumbRes the resource of thumbnail picture
     * @param progress the progress of the item
     */
    public Action(int nameRes, int thumbRes, int progress) {
        // The progress is stored as given; AdjustView clamps it to 0..255 only when mapping it
        // onto the seek bar.
        mNameRes = nameRes;
        mThumbRes = thumbRes;
        mProgress = progress;
    }
}
