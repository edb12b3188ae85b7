/*
 * Mode request that wires one burst function into a mode's capture flow. Applying it adds a
 * pre-capture handler and a post-capture handler, and both reach the same function through this
 * request.
 */
package com.huawei.camera2.function.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;

final class BurstRequest implements Mode.Request {
    final BurstStorageFunction burstFunction;

    BurstRequest(BurstStorageFunction burstStorageFunction) {
        this.burstFunction = burstStorageFunction;
    }

    @Override
    public final void apply(@NonNull Mode mode) {
        mode.getCaptureFlow().addPreCaptureHandler(new BurstPreCaptureHandler(this));
        mode.getCaptureFlow().addPostCaptureHandler(new BurstPostCaptureHandler(this));
    }
}
