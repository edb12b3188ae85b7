package com.huawei.camera2.uiservice;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;
import com.huawei.camera2.uiservice.renderer.RenderParams;

/**
 * 渲染器的接口，用于渲染界面元素
 */
public interface RendererInterface {

    /**
     * 创建渲染不同类型的元素
     *
     * @param params  渲染参数
     * @return 渲染视图的ITEM信息
     */
    RendererItemInfo render(@NonNull RenderParams params);

    /**
     * 设置元素是否可用
     *
     * @param item 渲染元素项
     * @param enabled 是否可用
     */
    void setEnabled(@NonNull RendererItemInfo item, boolean enabled);

    /**
     * 设置参数值和监听器
     *
     * @param item 元素项
     * @param value 元素值
     * @param renderer UI 渲染元素接口
     * @param listener 值的监听器
     * @return 是否设置成功
     */
    boolean setValueAndListener(@NonNull RendererItemInfo item, @NonNull String value,
        @NonNull UiElementInterface renderer, @NonNull OnValueChangeListener listener);

    /**
     * 参数值变化的接口监听
     */
    interface OnValueChangeListener {

        /**
         * 参数值改变
         *
         * @param oldValue 旧值
         * @param newValue 新值
         */
        void onValueChanged(String oldValue, String newValue);
    }
}
