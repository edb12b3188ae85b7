/*
 * Relays global changes from the event bus into the storage function's shared fields: the latest
 * device orientation and preview width, which burst saving and review thumbnail sizing read.
 * Sticky subscriptions deliver the last posted event at registration, so the values are set as
 * soon as attach registers this subscriber.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.event.GlobalChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public final class StorageChangeSubscriber {
    private StorageFunctionBase storageFunction;

    StorageChangeSubscriber(StorageFunctionBase storageFunction) {
        this.storageFunction = storageFunction;
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        StorageFunctionBase function = this.storageFunction;
        function.orientation = event.getOrientationChanged();
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        StorageFunctionBase function = this.storageFunction;
        function.previewWidth = event.getSize().getWidth();
    }
}
