package com.huawei.camera2.uiservice.container.tab;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * view container interface.
 */
public interface IViewAdder {

    /**
     * add new view
     *
     * @param child child view
     * @param params view layout params
     */
    void addNewView(View child, RelativeLayout.LayoutParams params);
}
