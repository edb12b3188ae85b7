/*
 * Runs the storage step before each capture. It lets the extension fill in the recorder's storage
 * settings, then copies the extension's asset descriptor onto the shared request.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

class PreCaptureStorageHandler extends Mode.CaptureFlow.PreCaptureHandler {
    final VideoStorageRequest request;

    PreCaptureStorageHandler(VideoStorageRequest request) {
        super();
        this.request = request;
    }

    @Override
    public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
        request.extension.handleStorageRequest(captureParameter, promise);
        // This is read only after handleStorageRequest because that call may open a new MediaStore
        // descriptor.
        request.descriptor = request.extension.mDescriptor;
    }

    @Override
    public int getRank() {
        return 45;
    }
}
