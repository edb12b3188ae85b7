/*
 * Declares a pluggable step that lays out rendered items through a view adder, plus a
 * margin-change check taking an int.
 */
package com.huawei.camera2.uiservice.container.tab;

import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.renderer.RendererItemInfo;

import java.util.List;

public interface LayoutStrategyInterface {
    boolean changeMargin(int i);

    void layout(List<RendererItemInfo> rendererItemInfos, int i, ViewAdderInterface viewAdderInterface, UiServiceImpl uiServiceImpl);
}
