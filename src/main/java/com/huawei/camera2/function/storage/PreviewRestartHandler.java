/*
 * Runs before a preview restart and, when the storage function wants video started early for the
 * mode, prepares the media recorder. It returns false only when that preparation fails, which
 * reports the failure to the capture flow; otherwise it returns true.
 */
package com.huawei.camera2.function.storage;

import android.media.ImageReader;
import android.util.Size;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Map;

final class PreviewRestartHandler extends Mode.CaptureFlow.PreRestartHandler {
    final VideoStorageFunction owner;
    final Mode mode;

    PreviewRestartHandler(VideoStorageFunction owner, Mode mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final boolean handle(@NonNull List<ImageReader> readers, @NonNull Map<ImageReader, Boolean> readerStates,
            @NonNull Size size) {
        VideoStorageFunction storage = this.owner;
        Mode currentMode = this.mode;
        // The readers, reader states and size are not used here; only the pre-start check and the
        // recorder result decide the return value.
        if(storage.isPreStartVideo(currentMode)) {
            Log.debug("l", "addPreRestartHandler prepareMediaRecorder.");
            boolean prepared = storage.prepareRecorderForMode(currentMode);
            boolean result = !prepared ? false : true;
            if(!prepared) {
                Log.warn("l", "prepareMediaRecorder error!");
            }

            return result;
        }

        return true;
    }
}
