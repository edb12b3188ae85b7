/*
 * Packs three unrelated Function bodies into one class, and the kind number fixed at construction
 * selects which one apply runs. Kind 0 builds a landscape item from a Pair through PopupButton.
 * Kind 1 returns a fresh CopyOnWriteArrayList and ignores its argument. Any other kind builds a
 * fade animator for a treasure box item view holder.
 */
package com.huawei.camera2.ui.render;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAdapter;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class PopupButtonFunction implements Function {
    public final int kind;

    public PopupButtonFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object object) {
        // The argument is cast to the type that the chosen branch expects, so callers must pass a
        // Pair for kind 0 and an ItemViewHolder for the animator branch.
        switch (this.kind) {
            case 0: {
                return PopupButton.createItemFromPairForLand((Pair)object);
            }
            case 1: {
                return new CopyOnWriteArrayList();
            }
            default: {
                // fade-out animator for a treasure box item
                RecyclerView.ViewHolder holder = (TreasureBoxAdapter.ItemViewHolder)object;
                ValueAnimator animator = ObjectAnimator.ofFloat((Object)holder.itemView, "alpha", new float[]{1.0f, 0.0f});
                animator.setDuration(100L).setInterpolator(DevkitUiUtil.getInterpolator(2130772023));
                // The fade waits 50 ms, then runs from fully opaque to fully transparent over 100
                // ms, so it ends 150 ms after start.
                animator.setStartDelay(50L);
                return animator;
            }
        }
    }
}
