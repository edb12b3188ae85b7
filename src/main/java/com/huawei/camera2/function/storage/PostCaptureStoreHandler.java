/*
 * Post-capture step that saves the finished recording through VideoStorageFunction.storeVideo2. It
 * passes the asset file descriptor that PreCaptureParamHandler copied into the shared
 * StorageRequest, and its rank is 25, against 80 for the recorder-prepare handler.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

final class PostCaptureStoreHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final StorageRequest request;

    PostCaptureStoreHandler(StorageRequest storageRequest) {
        this.request = storageRequest;
    }

    @Override
    public void handle(@NonNull CaptureData data, @NonNull Promise promise) {
        VideoStorageFunction.storeVideo2(this.request.function, data, promise, this.request.descriptor);
    }

    @Override
    public int getRank() {
        return 25;
    }
}
