package com.huawei.camera2.uiservice.widget.ex;

import android.view.View;

/**
 * The class is used for adding the content of an expandable menu.
 */
public interface MenuExpandableView {

    /**
     * Add the content of an expandable menu.
     * @param contentView menu
     * @param modeName    mode name
     */
     void addContentView(View contentView, String modeName);
}
