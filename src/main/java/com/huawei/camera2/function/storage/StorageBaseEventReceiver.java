/*
 * Bus subscriber that forwards orientation and preview layout size events to the StorageBase it
 * was created for. StorageBase registers it in attach and unregisters it in detach.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;

import org.greenrobot.eventbus.Subscribe;

public class StorageBaseEventReceiver {
    private StorageBase storageBase;

    StorageBaseEventReceiver(StorageBase storageBase) {
        this.storageBase = storageBase;
    }

    public void init(@NonNull Bus bus) {
        bus.register(this);
    }

    public void destroy(@NonNull Bus bus) {
        bus.unregister(this);
    }

    /**
     * Sticky subscription, so the last event already posted reaches a newly registered receiver
     * and the fields are set without waiting for the next change.
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged paramChanged) {
        this.storageBase.onOrientationChanged(paramChanged);
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged paramChanged) {
        this.storageBase.onPreviewLayoutChanged(paramChanged);
    }
}
