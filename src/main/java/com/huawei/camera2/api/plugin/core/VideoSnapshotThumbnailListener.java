/*
 * Image-available listener that also receives thumbnails as CaptureData through
 * onThumbnailArrived.
 */
package com.huawei.camera2.api.plugin.core;

import android.media.ImageReader;

public interface VideoSnapshotThumbnailListener extends ImageReader.OnImageAvailableListener{
    public void onThumbnailArrived(CaptureData data);
}
