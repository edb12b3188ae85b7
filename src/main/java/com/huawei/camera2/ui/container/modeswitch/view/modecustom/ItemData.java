package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

/**
 * ItemData.
 */
public interface ItemData {
    /**
     * 获取超出范围的资源view的可见性
     * @return 可见性  Visibility Gone INVISIBLE VISIBLE
     */
    int getVisibility();

    /**
     * @param visible visible
     */
    void setVisibility(int visible);
}
