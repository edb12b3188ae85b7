/*
 * Adapts two report calls and one item-view reset to the Consumer interface, dispatching on the
 * int given at construction.
 */
package com.huawei.camera2.utils;

import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;

import java.util.function.Consumer;

// Shared consumer; the type chooses which action receives the value.
public final class TreasureBoxConsumer implements Consumer {
    public final int type;

    public TreasureBoxConsumer(int i) {
        this.type = i;
    }

    @Override
    public final void accept(Object param) {
        switch (this.type) {
            case 0:
                ReporterWrap$1.onCosplayDeleteMaterial(param);
                return;
            case 1:
                ReporterWrap$1.onMivoViaSelectBgm(param);
                return;
            default:
                // Any type other than 0 or 1 casts the value to an item view holder, so another
                // kind of object throws ClassCastException here.
                TreasureBoxUtil.applyResetItemView((TreasureBoxAdapter.ItemViewHolder) param);
                return;
        }
    }
}
