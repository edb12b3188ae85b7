package com.huawei.camera2.ui.container.modeswitch.view.modecustom;

/**
 * ItemDrag.
 */
public interface ItemDrag {
    /**
     * 获取是否处于可拖动整合 gridview view 状态
     * @return true 是 false 否
     */
    boolean isCanDrag();

    /**
     * 获取是否处于可拖动回收recyclerview view 状态
     * @return true 是 false 否
     */
    boolean isCanChangeRecycler();

    /**
     * 获取是否处于可拖动改变位置状态
     * @return true 是 false 否
     */
    boolean isCanMove();
}
