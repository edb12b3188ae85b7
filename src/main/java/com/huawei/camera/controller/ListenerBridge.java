/*
 * One adapter implements four listener interfaces and forwards each callback to a single target
 * object. Each forward casts the target to the type that callback expects, so a bridge built
 * around one type only works for that type's callback; any other callback would throw
 * ClassCastException.
 */
package com.huawei.camera.controller;

import android.view.View;

import com.huawei.camera2.ui.container.PreviewLayout;
import com.huawei.camera2.ui.container.modeswitch.api.ModeInfo;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPage;
import com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter;
import com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView;
import com.huawei.pluginmarket.model.cloud.DetailLoadListener;
import com.huawei.pluginmarket.model.cloud.DetailPluginInfo;
import com.huawei.pluginmarket.ui.activity.PluginDetailFragment;

public final class ListenerBridge implements BaliSecondDisplayCaptureTipView.StatusChangeListener, SurfaceViewStatusCallback, ModeEditPageAdapter.OnItemEnterListener, DetailLoadListener {
    /**
     * The static-helper callbacks pass the target as their first argument, while onSuccess calls
     * an instance method on it.
     */
    public final Object target;

    public ListenerBridge(Object obj) {
        this.target = obj;
    }

    @Override // com.huawei.camera2.ui.page.BaliSecondDisplayCaptureTipView.StatusChangeListener
    public final void onStatusChanged(boolean shown) {
        // Passes the shown state straight through to the manager.
        BaliSecondDisplayTipManager.setBaliTipShown((BaliSecondDisplayTipManager) this.target, shown);
    }

    @Override // com.huawei.camera2.ui.container.modeswitch.view.edit.ModeEditPageAdapter.OnItemEnterListener
    public final void onItemClicked(View view, int i, ModeInfo modeInfo) {
        // Forwards the clicked view, the position and the ModeInfo unchanged.
        ModeEditPage.onMenuItemEnter((ModeEditPage) this.target, view, i, modeInfo);
    }

    @Override // com.huawei.camera.controller.SurfaceViewStatusCallback
    public final void onRelayoutAbilityChanged(boolean ableToRelayout) {
        // Hands the relayout flag to PreviewLayout.
        PreviewLayout.relayoutFromLayoutParams((PreviewLayout) this.target, ableToRelayout);
    }

    @Override // com.huawei.pluginmarket.model.cloud.DetailLoadListener
    public final void onSuccess(DetailPluginInfo detailPluginInfo) {
        ((PluginDetailFragment) this.target).reloadPluginInfo(detailPluginInfo);
    }
}
