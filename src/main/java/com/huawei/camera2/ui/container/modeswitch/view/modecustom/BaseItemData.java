package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

import android.view.View;

/**
 * Base of the items of the mode lists: holds whether the item is shown.
 */
public abstract class BaseItemData implements ItemData {
    /**
     * The visibility of the item, View.VISIBLE by default.
     */
    protected int visibility = View.VISIBLE;

    @Override
    public int getVisibility() {
        return visibility;
    }

    @Override
    public void setVisibility(int visible) {
        // Any int is stored and returned as given; nothing checks that it is one of the View
        // visibility constants.
        this.visibility = visible;
    }
}
