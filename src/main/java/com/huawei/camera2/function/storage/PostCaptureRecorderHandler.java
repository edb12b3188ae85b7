/*
 * Post-capture step that prepares the media recorder again when the mode pre-starts video, by
 * calling VideoStorageFunction.handleRecorderPrepare with the shared StorageRequest's function.
 * Its rank is 80, against 25 for the store handler.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

final class PostCaptureRecorderHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final StorageRequest request;

    PostCaptureRecorderHandler(StorageRequest storageRequest) {
        this.request = storageRequest;
    }

    @Override
    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
        VideoStorageFunction.handleRecorderPrepare(this.request.function, promise);
    }

    @Override
    public int getRank() {
        return 80;
    }
}
