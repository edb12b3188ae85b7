/*
 * A Consumer whose action depends on kind. Kind 0 attaches the target ModeTabBarView to the
 * accepted RulerTabState, and any other kind adds the accepted BasicPluginInfo to the target list.
 * The constructor takes target before kind.
 */
package com.huawei.camera2.uiservice.renderer;

import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.pluginmarket.model.cloud.BasicPluginInfo;

import java.util.List;
import java.util.function.Consumer;

public final class TabBarConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public TabBarConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object item) {
        switch (kind) {
            case 0:
                ((RulerTabState) item).setModeTabBar((ModeTabBarView) target);
                break;
            default:
                ((List) target).add((BasicPluginInfo) item);
                break;
        }
    }
}
