package com.huawei.camera2.function.effect;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.HandlerThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the effect view items and binds each new one to this controller.
 */
public final class EffectItemManager extends EffectColorController {
    EffectItemManager() {
        // The list is copy-on-write, so hideEffectItems can iterate while items are being added.
        effectItems = new CopyOnWriteArrayList();
        // a handler on the worker looper is created but not kept
        new Handler(HandlerThreadUtil.getLooper());
    }

    /**
     * Duplicate effect names are ignored; a new item is added, then shown, then bound to this
     * manager.
     */
    public final void addEffectItem(@NonNull EffectViewItem item, @NonNull String effect) {
        boolean effectAdded = false;
        for (EffectViewItem existedItem : (CopyOnWriteArrayList<EffectViewItem>) effectItems) {
            if ((existedItem).getEffectName().equals(effect)) {
                effectAdded = true;
                break;
            }
        }
        if (!effectAdded) {
            effectItems.add(item);
            item.show();
            item.bind(this, effect);
        }
    }

}
