package com.huawei.watermark.ui.watermarklib;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The panel of the local watermark library page, which holds the category list, the template
 * pager and its dots. An app gives its own look through the hooks: its layout in the parent, its
 * background, and how it follows the device's orientation.
 */
public abstract class WMLocalLibBaseView extends RelativeLayout {

    /**
     * Creates the panel.
     *
     * @param context the activity
     */
    public WMLocalLibBaseView(Context context) {
        // Only creates the view. None of the hooks are called here, so whoever puts the panel on
        // screen must call them.
        super(context);
    }

    /**
     * Sets the panel's layout parameters in its parent; called when the panel is put on screen.
     */
    public abstract void setLayoutParams();

    /**
     * Sets the panel's background.
     */
    public abstract void setBackgroundColor();

    /**
     * Follows a change of the device orientation.
     *
     * @param orientation the orientation in degrees
     */
    public abstract void onOrientationChanged(int orientation);
}
