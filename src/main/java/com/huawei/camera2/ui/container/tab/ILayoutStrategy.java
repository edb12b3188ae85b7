package com.huawei.camera2.ui.container.tab;

import android.view.ViewGroup;

import com.huawei.camera2.api.uicontroller.UiElement;

import java.util.List;

/**
 * Interface ILayoutStrategy
 */
public interface ILayoutStrategy {
    /**
     * 布局
     * @param entries UiElement列表
     * @param layout 容器
     * @param width 窗口宽度
     * @param viewer 添加view的回调
     */
    void layout(List<UiElement> entries, ViewGroup layout, int width, IViewAdder viewer);
    /**
     * 朝向变化
     * @param orientation 角度
     */
    void changeOrientation(int orientation);
    /**
     * 边界变化
     * @param sideMargin 边界
     */
    void changeMargin(int sideMargin);
}
