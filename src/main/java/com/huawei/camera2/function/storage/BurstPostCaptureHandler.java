/*
 * Post-capture step for burst shooting. Each delivered frame goes to
 * BurstStorageFunction.saveBurstImage along with the promise, and that method decides whether the
 * frame is stored and completes the promise.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureData;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;

final class BurstPostCaptureHandler implements Mode.CaptureFlow.PostCaptureHandler {
    final BurstRequest request;

    BurstPostCaptureHandler(BurstRequest burstRequest) {
        this.request = burstRequest;
    }

    @Override
    public final int getRank() {
        return 32;
    }

    @Override
    public final void handle(@NonNull CaptureData captureData, @NonNull Promise promise) {
        BurstStorageFunction.saveBurstImage(this.request.burstFunction, captureData, promise);
    }
}
