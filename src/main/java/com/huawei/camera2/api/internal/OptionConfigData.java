package com.huawei.camera2.api.internal;

import android.graphics.drawable.Drawable;

/**
 * Mutable holder for one option's title, value, description and icons. Every field stays null
 * until its setter is called.
 */
public class OptionConfigData {
    private String desc;
    private Drawable drawIcon;
    private Drawable selectedIcon;
    private String strTitle;
    private String strValue;

    /**
     * get desc.
     * @return desc String
     */
    public String getDesc() {
        return desc;
    }

    /**
     * get draw icon.
     * @return draw icon drawable
     */
    public Drawable getDrawIcon() {
        return drawIcon;
    }

    /**
     * get selected icon.
     * @return selected icon drawable
     */
    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    /**
     * get string title.
     * @return string title string
     */
    public String getTitle() {
        // Returns strTitle, which is set through setTitle.
        return strTitle;
    }

    /**
     * get string value.
     * @return string value string
     */
    public String getValue() {
        // Returns strValue, which is set through setValue.
        return strValue;
    }

    /**
     * set desc.
     * @param desc desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * set draw icon.
     * @param drawIcon draw icon
     */
    public void setDrawIcon(Drawable drawIcon) {
        // The Drawable is kept by reference, so later changes to it show through this getter.
        this.drawIcon = drawIcon;
    }

    /**
     * set selected icon.
     * @param selectedIcon selected icon
     */
    public void setSelectedIcon(Drawable selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * set string title.
     * @param strTitle set title
     */
    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    /**
     * set str value.
     * @param strValue str value
     */
    public void setValue(String strValue) {
        this.strValue = strValue;
    }
}
