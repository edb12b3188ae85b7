/*
 * Adds change notification to the storage queries. Callers add and remove listeners for changes of
 * the preferred camera storage path and for storage devices being mounted or removed. Each add
 * method has a matching remove method for the same listener type, and a customizer can be set and
 * read back to supply a video storage path.
 */
package com.huawei.camera2.api.platform;

import androidx.annotation.Nullable;

public interface StorageService extends StorageExecutor {

    public interface CameraStoragePathChangedCallback {
        void onCameraPreferStoragePathChanged(String path);
    }

    public interface StorageDeviceStatusChangedCallback {
        void onStorageDeviceMounted(String path);

        void onStorageDeviceRemoved(String path);
    }

    /**
     * Lets a caller supply the video storage path, which may be null, and whether the result is
     * added to the media store.
     */
    public interface VideoStorePathCustomizer {
        @Nullable
        String getVideoStorePath();

        boolean isAddToMediaStore();
    }

    void addCameraStoragePathChangedCallback(CameraStoragePathChangedCallback cameraStoragePathChangedCallback);

    void addStorageDeviceStatusChangedCallback(StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback);

    VideoStorePathCustomizer getPathCustomizer();

    void removeCameraStoragePathChangedCallback(CameraStoragePathChangedCallback cameraStoragePathChangedCallback);

    void removeStorageDeviceStatusChangedCallback(StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback);

    void setPathCustomizer(VideoStorePathCustomizer videoStorePathCustomizer);
}
