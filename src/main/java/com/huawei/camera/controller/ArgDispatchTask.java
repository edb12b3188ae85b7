/*
 * Holds an opcode and three untyped arguments. When run, it casts the arguments to the types its
 * branch expects and calls one static helper with them, with the first argument as the receiver.
 * Callers can post any of the three actions as the same Runnable type.
 */
package com.huawei.camera.controller;

import android.view.ViewGroup;

import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.StickerRecyclerViewAdapter;
import com.huawei.camera2.ui.element.modetabbarview.ModeTabBarView;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.container.effectbar.EffectBarSlidePanelHolder;

// Runs one deferred three-argument action, chosen by opcode.
public final class ArgDispatchTask implements Runnable {
    public final int opcode;
    public final Object p1;
    public final Object p2;
    public final Object p3;

    public ArgDispatchTask(int i, Object obj, Object obj2, Object obj3) {
        this.opcode = i;
        this.p1 = obj;
        this.p2 = obj2;
        this.p3 = obj3;
    }

    @Override
    public final void run() {
        int i = this.opcode;
        // The locals are named in reverse, but each call still passes p1, p2 and p3 in constructor
        // order.
        Object obj = this.p3;
        Object obj2 = this.p2;
        Object obj3 = this.p1;
        // Only opcodes 0 and 1 are matched explicitly. Any other value, including negative ones,
        // runs the tab-restore helper, so its arguments must be a slide-panel holder, a String and
        // a ModeTabBarView, or the casts throw ClassCastException.
        switch (i) {
            case 0:
                CameraApi2Module.restoreLocationsAfterMultiWindow((CameraApi2Module) obj3, (UiLayoutManager) obj2, (UiType) obj);
                return;
            case 1:
                StickerRecyclerViewAdapter.forwardValueChange((StickerRecyclerViewAdapter) obj3, (String) obj2, (ViewGroup) obj);
                return;
            default:
                EffectBarSlidePanelHolder.restoreSelectedTab((EffectBarSlidePanelHolder) obj3, (String) obj2, (ModeTabBarView) obj);
                return;
        }
    }
}
