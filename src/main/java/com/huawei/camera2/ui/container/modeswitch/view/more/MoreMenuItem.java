/*
 * Holds one menu entry: a mode title and an icon given as a Drawable or as a resource id, where
 * MoreMenuAdapter uses the Drawable first. The id stays 0 when the entry is built with a Drawable.
 * The empty flag, false by default, makes the adapter show the entry invisible while keeping its
 * slot.
 */
package com.huawei.camera2.ui.container.modeswitch.view.more;

import android.graphics.drawable.Drawable;

public class MoreMenuItem {
    private int drawableId;
    private Drawable drawable;
    private boolean isEmpty;
    private String modeTitle;

    public MoreMenuItem(String title, Drawable drawable) {
        this.modeTitle = title;
        this.drawable = drawable;
    }

    public MoreMenuItem(String title, int drawableId) {
        this.modeTitle = title;
        this.drawableId = drawableId;
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public int getDrawableId() {
        return this.drawableId;
    }

    public String getModeTitle() {
        return this.modeTitle;
    }

    public boolean isEmptyItem() {
        return this.isEmpty;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setEmpty(boolean empty) {
        this.isEmpty = empty;
    }

    public void setModeTitle(String modeTitle) {
        this.modeTitle = modeTitle;
    }
}
