/*
 * Holds one mode's video storage wiring. apply registers a pre-restart handler plus one
 * pre-capture and two post-capture handlers, all sharing this request. The request carries the
 * extension and the descriptor passed from the pre-capture step to the store step.
 */
package com.huawei.camera2.function.storage;

import android.content.res.AssetFileDescriptor;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;

class VideoStorageRequest implements Mode.Request {
    final StorageVideoExtension extension;
    AssetFileDescriptor descriptor;

    VideoStorageRequest(StorageVideoExtension extension) {
        this.extension = extension;
    }

    @Override
    public void apply(@NonNull Mode mode) {
        extension.addPreRestartHandler(mode);
        // rank 45
        mode.getCaptureFlow().addPreCaptureHandler(new PreCaptureStorageHandler(this));
        // rank 25
        mode.getCaptureFlow().addPostCaptureHandler(new StoreVideoPostCaptureHandler(this));
        // rank 80
        mode.getCaptureFlow().addPostCaptureHandler(new ProcessPostCaptureHandler(this));
    }
}
