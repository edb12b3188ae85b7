/*
 * Immutable carrier for one frame of small-window data: its pixel position and size, the center
 * and scale of the region it shows as fractions of the preview frame, its alpha, and whether to
 * show it. Values are set only in the constructor and read through getters.
 */
package com.huawei.camera.ui.component;

public class SmallPreviewInfo {
    private int mSmallPreviewDeltaX;
    private int mSmallPreviewDeltaY;
    private int mSmallPreviewWidth;
    private int mSmallPreviewHeight;

    /**
     * Fractions of the preview frame; as filled by JiongJiongComponent, Y counts from the bottom
     * and 0.5 means the center.
     */
    private float mTranslateX;
    private float mTranslateY;
    private float mScaleX;
    private float mScaleY;
    /**
     * Window alpha, between 0 and 1 as JiongJiongComponent produces it.
     */
    private float mAlpha;

    private boolean mNeedShow = false;

    public SmallPreviewInfo(int DeltaX, int DeltaY, int width, int height, float translateX,
            float translateY, float scaleX, float scaleY, float alpha, boolean needShow) {
        this.mSmallPreviewDeltaX = DeltaX;
        this.mSmallPreviewDeltaY = DeltaY;
        this.mSmallPreviewWidth = width;
        this.mSmallPreviewHeight = height;

        this.mTranslateX = translateX;
        this.mTranslateY = translateY;
        this.mScaleX = scaleX;
        this.mScaleY = scaleY;
        this.mAlpha = alpha;
        this.mNeedShow = needShow;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public boolean getNeedShow() {
        return mNeedShow;
    }

    public int getSmallPreviewDeltX() {
        return mSmallPreviewDeltaX;
    }

    public int getSmallPreviewDeltY() {
        return mSmallPreviewDeltaY;
    }

    public int getSmallPreviewWidth() {
        return mSmallPreviewWidth;
    }

    public int getSmallPreviewHeight() {
        return mSmallPreviewHeight;
    }

    public float getSmallPreviewTranslateX() {
        return mTranslateX;
    }

    public float getSmallPreviewTranslateY() {
        return mTranslateY;
    }

    public float getSmallPreviewScaleX() {
        return mScaleX;
    }

    public float getSmallPreviewScaleY() {
        return mScaleY;
    }
}
