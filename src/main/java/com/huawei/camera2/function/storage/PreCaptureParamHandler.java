/*
 * Pre-capture step that fills the capture's recorder parameters through
 * VideoStorageFunction.applyPreCapture. It then copies the function's videoFileDescriptor into the
 * shared StorageRequest, so the store handler later receives the descriptor opened for this
 * recording.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

final class PreCaptureParamHandler extends Mode.CaptureFlow.PreCaptureHandler {
    final StorageRequest request;

    PreCaptureParamHandler(StorageRequest storageRequest) {
        this.request = storageRequest;
    }

    @Override
    public void handle(@NonNull CaptureParameter param, @NonNull Promise promise) {
        VideoStorageFunction.applyPreCapture(this.request.function, param, promise);
        this.request.descriptor = this.request.function.videoFileDescriptor;
    }

    @Override
    public int getRank() {
        return 45;
    }
}
