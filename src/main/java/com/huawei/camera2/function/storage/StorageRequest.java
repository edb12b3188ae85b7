/*
 * Per-mode request that wires the storage function into a mode: it registers a preview-restart
 * handler, one pre-capture handler and two post-capture handlers on the mode. The three capture
 * handlers share this object, which carries the function and the descriptor handed from the
 * pre-capture step to the store step.
 */
package com.huawei.camera2.function.storage;

import android.content.res.AssetFileDescriptor;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;

final class StorageRequest implements Mode.Request {
    final VideoStorageFunction function;
    AssetFileDescriptor descriptor;

    StorageRequest(VideoStorageFunction temp) {
        this.function = temp;
    }

    @Override
    public void apply(@NonNull Mode mode) {
        VideoStorageFunction videoStorageFunction = this.function;
        mode.getPreviewFlow().addPreRestartHandler(new PreviewRestartHandler(videoStorageFunction, mode));
        mode.getCaptureFlow().addPreCaptureHandler(new PreCaptureParamHandler(this));
        mode.getCaptureFlow().addPostCaptureHandler(new PostCaptureStoreHandler(this));
        mode.getCaptureFlow().addPostCaptureHandler(new PostCaptureRecorderHandler(this));
    }
}
