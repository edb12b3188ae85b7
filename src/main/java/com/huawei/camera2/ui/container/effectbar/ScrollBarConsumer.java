/*
 * Per-item action for stream forEach calls: classId 0 restores an item holder's view to full
 * opacity, as endBoxFirstScrollBarAnimation uses it. Any other value removes the voice UI callback
 * from a VoiceDrawable.
 */
package com.huawei.camera2.ui.container.effectbar;

import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.VoiceDrawable;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter.ItemViewHolder;

import java.util.function.Consumer;

public final class ScrollBarConsumer implements Consumer {
    public final int classId;

    public ScrollBarConsumer(int classId) {
        this.classId = classId;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object item) {
        // No target is stored and all input comes from the item, so one instance serves every
        // element of a list.
        switch (this.classId) {
            case 0:
                AnimationControllerBase.invokeResetItemAlpha((ItemViewHolder) item);
                return;
            default:
                BaseInnerDrawable.removeVoiceUiCallback((VoiceDrawable) item);
                return;
        }
    }
}
