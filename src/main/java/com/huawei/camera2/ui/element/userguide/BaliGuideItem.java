/*
 * Holds one page of the user guide as a title string and a drawable resource id, with plain
 * getters and setters over both fields.
 */
package com.huawei.camera2.ui.element.userguide;

/**
 * bali guide item
 *
 */
public class BaliGuideItem {
    private int guideDrawableId;
    private String guideTitle;



    /**
     * The title comes first and the drawable id second, which is the reverse of the field order.
     */
    public BaliGuideItem(String isGuideTitle, int guideDrawableId) {
        guideTitle = isGuideTitle;
        this.guideDrawableId = guideDrawableId;
    }

    public int getGuideDrawableId() {
        return guideDrawableId;
    }

    public String getGuideTitle() {
        return guideTitle;
    }

    public void setGuideDrawableId(int guideDrawableId) {
        this.guideDrawableId = guideDrawableId;
    }

    public void setGuideTitle(String guideTitle) {
        this.guideTitle = guideTitle;
    }
}
