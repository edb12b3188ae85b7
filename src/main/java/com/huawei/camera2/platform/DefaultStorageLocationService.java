/*
 * Fronts a bound StorageExecutor for storage queries and relays storage events to listeners. Every
 * query first checks whether an executor has been bound via bindExecutor. Until then, or after
 * unbindExecutor, it returns a fallback instead of calling out: -1 for available and total space,
 * 0 for remaining space, null for paths and path sets, and false for hasEnoughStorageSpace, while
 * updateStorageSpace does nothing. The class also implements the two callback interfaces, so
 * mount, removal and preferred-path events raised on it are forwarded to each listener in the
 * matching list.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageExecutor.OnStorageUpdateDoneListener;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.StorageService.CameraStoragePathChangedCallback;
import com.huawei.camera2.api.platform.StorageService.StorageDeviceStatusChangedCallback;
import com.huawei.camera2.api.platform.StorageService.VideoStorePathCustomizer;
import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.utils.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * storage manager service.
 *
 */
public class DefaultStorageLocationService implements StorageService, ExecutorBinder<StorageExecutor>,
        StorageDeviceStatusChangedCallback, CameraStoragePathChangedCallback {
    private static final String TAG = "DefaultStorageLocationService";

    /**
     * Size returned by getAvailableSpace and getTotalSpace when no executor is bound; being
     * negative, it cannot be confused with a real size.
     */
    private static final long ERROR_SIZE = -1;

    /**
     * Set and cleared only by bindExecutor and unbindExecutor. While it is null, every query
     * returns its fallback.
     */
    private StorageExecutor storageExecutor = null;

    /**
     * Copy-on-write lists, so the forwarding loops iterate snapshots and a listener may unregister
     * itself while being notified.
     */
    private List<StorageDeviceStatusChangedCallback> storageDeviceStatusChangedCallbacks = new CopyOnWriteArrayList<>();
    private List<CameraStoragePathChangedCallback> cameraStoragePathChangedCallback = new CopyOnWriteArrayList<>();
    private VideoStorePathCustomizer pathCustomizer;

    @Override
    public void unbindExecutor() {
        Log.info(TAG, "StorageLocationExtension unbindExecutor");
        this.storageExecutor = null;
    }

    @Override
    public void bindExecutor(StorageExecutor storageExecutor) {
        Log.info(TAG, "StorageLocationExtension bindExecutor");
        this.storageExecutor = storageExecutor;
    }

    @Override
    public void addCameraStoragePathChangedCallback(CameraStoragePathChangedCallback cameraStoragePathChangedCallback) {
        // Null is ignored and an equal callback already present is not added again, so each
        // listener receives a path change once.
        if (cameraStoragePathChangedCallback == null) {
            return;
        }

        if (this.cameraStoragePathChangedCallback.contains(cameraStoragePathChangedCallback)) {
            return;
        }
        this.cameraStoragePathChangedCallback.add(cameraStoragePathChangedCallback);
    }

    @Override
    public void addStorageDeviceStatusChangedCallback(StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback) {
        if (storageDeviceStatusChangedCallback == null) {
            return;
        }

        if (this.storageDeviceStatusChangedCallbacks.contains(storageDeviceStatusChangedCallback)) {
            return;
        }
        this.storageDeviceStatusChangedCallbacks.add(storageDeviceStatusChangedCallback);
    }

    @Override
    public long getAvailableSpace(String internalPathName) {
        // Example: before bindExecutor is called, getAvailableSpace for any path returns -1 rather
        // than throwing.
        if (null == this.storageExecutor) {
            return ERROR_SIZE;
        }
        return this.storageExecutor.getAvailableSpace(internalPathName);
    }

    @Override
    public long getTotalSpace(String path) {
        // Like getAvailableSpace, this returns -1 without a bound executor.
        if (null == this.storageExecutor) {
            return ERROR_SIZE;
        }
        return this.storageExecutor.getTotalSpace(path);
    }

    @Override
    public String getCameraInternalStoragePath() {
        if (null == this.storageExecutor) {
            return null;
        }
        return this.storageExecutor.getCameraInternalStoragePath();
    }

    @Override
    public String getCameraPreferStoragePath() {
        if (null == this.storageExecutor) {
            return null;
        }
        return this.storageExecutor.getCameraPreferStoragePath();
    }

    @Override
    public Set<String> getCameraSdcardStoragePathSet() {
        if (null == this.storageExecutor) {
            return null;
        }
        return this.storageExecutor.getCameraSdcardStoragePathSet();
    }

    @Override
    public String getInternalStoragePath() {
        if (null == this.storageExecutor) {
            return null;
        }
        return this.storageExecutor.getInternalStoragePath();
    }

    @Override
    public long getRemainingStorageSpaceSize() {
        // Remaining space falls back to 0 rather than -1, so an unbound service reads as having no
        // space left, consistent with hasEnoughStorageSpace returning false.
        if (null == this.storageExecutor) {
            return 0L;
        }
        return this.storageExecutor.getRemainingStorageSpaceSize();
    }

    @Override
    public Set<String> getSdcardStoragePathSet() {
        if (null == this.storageExecutor) {
            return null;
        }
        return this.storageExecutor.getSdcardStoragePathSet();
    }

    @Override
    public boolean hasEnoughStorageSpace() {
        if (null == this.storageExecutor) {
            return false;
        }
        return this.storageExecutor.hasEnoughStorageSpace();
    }

    @Override
    public void onCameraPreferStoragePathChanged(String path) {
        // Listeners are notified in registration order; an exception thrown by one listener stops
        // delivery to the rest.
        for (CameraStoragePathChangedCallback cameraStoragePathChangedCallback : this.cameraStoragePathChangedCallback) {
            cameraStoragePathChangedCallback.onCameraPreferStoragePathChanged(path);
        }
    }

    @Override
    public void onStorageDeviceMounted(String path) {
        for (StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback : this.storageDeviceStatusChangedCallbacks) {
            storageDeviceStatusChangedCallback.onStorageDeviceMounted(path);
        }
    }

    @Override
    public void onStorageDeviceRemoved(String path) {
        for (StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback : this.storageDeviceStatusChangedCallbacks) {
            storageDeviceStatusChangedCallback.onStorageDeviceRemoved(path);
        }
    }

    @Override
    public void removeCameraStoragePathChangedCallback(CameraStoragePathChangedCallback cameraStoragePathChangedCallback) {
        this.cameraStoragePathChangedCallback.remove(cameraStoragePathChangedCallback);
    }

    @Override
    public void removeStorageDeviceStatusChangedCallback(StorageDeviceStatusChangedCallback storageDeviceStatusChangedCallback) {
        this.storageDeviceStatusChangedCallbacks.remove(storageDeviceStatusChangedCallback);
    }

    @Override
    public void setPathCustomizer(VideoStorePathCustomizer pathCustomizer) {
        // The customizer is only stored here and handed back by getPathCustomizer; this class
        // never calls it.
        this.pathCustomizer = pathCustomizer;
    }

    @Override
    public VideoStorePathCustomizer getPathCustomizer() {
        return pathCustomizer;
    }

    @Override
    public void updateStorageSpace(OnStorageUpdateDoneListener listener) {
        // Without an executor the listener is never called, so a caller waiting for the
        // update-done notification receives none.
        if (null == this.storageExecutor) {
            return;
        }
        this.storageExecutor.updateStorageSpace(listener);
    }
}
