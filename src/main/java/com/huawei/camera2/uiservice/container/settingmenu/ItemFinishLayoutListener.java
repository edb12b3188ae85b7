package com.huawei.camera2.uiservice.container.settingmenu;

/**
 * Indicates listener when finished layout.
 *
 */
public interface ItemFinishLayoutListener {
    /**
     * Indicates called back when the layout of recyclerview complete
     */
    void onCompleteLayout(int orientation);
}
