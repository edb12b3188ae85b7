package com.huawei.camera2.uiservice.widget.ex;

import android.view.View;

/**
 *  Interface of ExpandedContainerView.
 */
public interface ISettingExpandableView {
    /**
     * add a content view
     * @param contentView which you want to add to ex view
     * @param iconCode hwIcon character
     */
    void addContentView(View contentView, String iconCode);
}
