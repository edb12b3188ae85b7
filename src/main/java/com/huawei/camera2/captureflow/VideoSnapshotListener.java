package com.huawei.camera2.captureflow;

import android.media.ImageReader;

/**
 * Video snapshot listener
 *
 */
public interface VideoSnapshotListener extends ImageReader.OnImageAvailableListener,
        CaptureListener.ThumbnailListener, CaptureListener.TextureSaveListener {
}
