/*
 * Holds a small preview's placement and look: integer offsets and size, float translation, scale
 * and alpha, and a flag for whether it should be shown. Every value comes from the single
 * constructor.
 */
package com.huawei.camera2.mode.panorama.ui.back;

public class SmallPreviewInfo {

    private int mSmallPreviewDeltaX;
    private int mSmallPreviewDeltaY;
    private int mSmallPreviewWidth;
    private int mSmallPreviewHeight;
    private float mTranslateX;
    private float mTranslateY;
    private float mScaleX;
    private float mScaleY;
    private float mAlpha;

    /**
     * The constructor always overwrites this default with needShow, so the false initializer never
     * survives into an instance.
     */
    private boolean mNeedShow = false;

    public SmallPreviewInfo(int smallPreviewDeltaX, int smallPreviewDeltaY, int smallPreviewWidth,
                            int smallPreviewHeight, float translateX, float translateY, float scaleX,
                            float scaleY, float alpha, boolean needShow) {
        mSmallPreviewDeltaX = smallPreviewDeltaX;
        mSmallPreviewDeltaY = smallPreviewDeltaY;
        mSmallPreviewWidth = smallPreviewWidth;
        mSmallPreviewHeight = smallPreviewHeight;
        mTranslateX = translateX;
        mTranslateY = translateY;
        mScaleX = scaleX;
        mScaleY = scaleY;
        mAlpha = alpha;
        mNeedShow = needShow;
    }

}
