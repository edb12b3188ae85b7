/*
 * Runs after a recording and hands it to the extension for saving. It passes along the descriptor
 * the pre-capture handler stored on the shared request, so the descriptor can be closed once the
 * saved video's URI exists.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

class StoreVideoPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final VideoStorageRequest request;

    StoreVideoPostCaptureHandler(VideoStorageRequest request) {
        this.request = request;
    }

    @Override
    public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
        request.extension.storeVideoOnPostCaptureHandler(captureData, promise, request.descriptor);
    }

    @Override
    public int getRank() {
        return 25;
    }
}
