package com.huawei.camera2.uiservice.container.tab;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Adds the views that a tab layout strategy places into the tab bar's layout.
 */
public interface ViewAdderInterface {
    /**
     * Adds the view with the params, or only updates its params when the view is already there.
     *
     * @param view the view to add
     * @param layoutParams where to place it
     */
    void addNewView(View view, RelativeLayout.LayoutParams layoutParams);
}
