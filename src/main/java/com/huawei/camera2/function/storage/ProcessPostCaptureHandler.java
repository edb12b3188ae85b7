/*
 * Runs after a recording. When pre-started video is active, it asks the extension to prepare the
 * media recorder again and resolves or cancels the promise by the result. Otherwise it simply
 * resolves the promise.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

class ProcessPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final VideoStorageRequest request;

    ProcessPostCaptureHandler(VideoStorageRequest request) {
        this.request = request;
    }

    @Override
    public void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
        request.extension.processHandle(promise);
    }

    @Override
    public int getRank() {
        return 80;
    }
}
