/*
 * Adapts StoragePath.applyToActivity to a Consumer, so the flag fixed at construction is applied
 * to each Activity passed to accept.
 */
package com.huawei.camera2.storageservice;

import android.app.Activity;

import java.util.function.Consumer;

public final class StoragePathConsumer implements Consumer {
    public final boolean flag;

    public StoragePathConsumer(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void accept(Object obj) {
        // The cast throws ClassCastException for any argument that is not an Activity.
        StoragePath.applyToActivity((Activity) obj, this.flag);
    }
}
