package com.huawei.camera2.commonui;

import android.graphics.drawable.Drawable;

/**
 * What a common mode introduce view shows: its images (as drawables or as resource ids), its
 * texts, its layout type and an optional clickable detail.
 */
public class IntroduceViewInfo {
    private static final String TAG = "IntroduceViewInfo";

    /**
     * Only one image source is meant to be set, with the other null; the constructor does not
     * check this.
     */
    private final Drawable[] imgDrawables;
    private final int[] imgIds;
    private final String[] contents;
    /**
     * The type picks the introduce layout that these images and texts are shown in.
     */
    private final DevkitUiUtil.ModeIntroduceType type;
    private final IntroduceDetailInfo detailInfo;

    /**
     * Creates the view info.
     *
     * @param imgDrawables image drawables, or null when image ids are given
     * @param imgIds image resource ids, or null when drawables are given
     * @param contents introduce texts
     * @param type mode introduce type
     * @param detailInfo clickable detail, or null
     */
    public IntroduceViewInfo(Drawable[] imgDrawables, int[] imgIds, String[] contents,
            DevkitUiUtil.ModeIntroduceType type, IntroduceDetailInfo detailInfo) {
        // The arrays are kept by reference, not copied, so a later change to a passed array shows
        // through the getters too.
        this.imgDrawables = imgDrawables;
        this.imgIds = imgIds;
        this.contents = contents;
        this.type = type;
        this.detailInfo = detailInfo;
    }

    /**
     * Gets the image drawables.
     *
     * @return the drawables, or null
     */
    public Drawable[] getImgDrawables() {
        return imgDrawables;
    }

    /**
     * Gets the image resource ids.
     *
     * @return the ids, or null
     */
    public int[] getImgIds() {
        return imgIds;
    }

    /**
     * Gets the introduce texts.
     *
     * @return the texts
     */
    public String[] getContents() {
        return contents;
    }

    /**
     * Gets the mode introduce type.
     *
     * @return the type
     */
    public DevkitUiUtil.ModeIntroduceType getType() {
        return type;
    }

    /**
     * Gets the clickable detail.
     *
     * @return the detail info, or null
     */
    public IntroduceDetailInfo getDetailInfo() {
        return detailInfo;
    }
}
