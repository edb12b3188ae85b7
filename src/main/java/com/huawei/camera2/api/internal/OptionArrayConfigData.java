/*
 * Holds option titles, values and icons as arrays, copying each array when constructed so later
 * changes to the caller's arrays do not reach the stored ones.
 */
package com.huawei.camera2.api.internal;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class OptionArrayConfigData {
    private String[] titles;
    private String[] values;
    private Drawable[] icons;
    private Drawable[] selectedIcons;
    private Drawable[] titleIcons;

    /**
     * Array lengths are not compared; a null argument throws NullPointerException at its clone
     * call.
     */
    public OptionArrayConfigData(@NonNull String[] titles, @NonNull String[] values, @NonNull Drawable[] icons,
                                 @NonNull Drawable[] selectedIcons, @NonNull Drawable[] titleIcons) {
        this.titles = titles.clone();
        this.values = values.clone();
        this.icons = icons.clone();
        this.selectedIcons = selectedIcons.clone();
        this.titleIcons = titleIcons.clone();
    }

    /**
     * Getters return fresh shallow copies: the arrays are new, but the Drawable elements are
     * shared.
     */
    public Drawable[] getIcons() {
        return icons.clone();
    }

    public Drawable[] getSelectedIcons() {
        return selectedIcons.clone();
    }

    public Drawable[] getTitleIcons() {
        return titleIcons.clone();
    }

    public String[] getTitles() {
        return titles.clone();
    }

    public String[] getValues() {
        return values.clone();
    }
}
