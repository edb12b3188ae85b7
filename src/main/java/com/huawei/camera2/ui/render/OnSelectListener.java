package com.huawei.camera2.ui.render;

/**
 * Listener notified when an item is selected
 */
public interface OnSelectListener {
    /**
     * on select
     * @param index the index
     */
    void onSelect(int index);
}
