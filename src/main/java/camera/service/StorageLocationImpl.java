/*
 * Fronts a storage executor bound at run time and relays storage events. Each query forwards to
 * the executor when one is bound; otherwise it returns a fixed fallback: null for paths and path
 * sets, -1 for total and available space, 0 for remaining space and false for the enough-space
 * check. The class also implements both storage callback interfaces, so whoever holds it can
 * report device mounts, removals and preferred-path changes, which it passes to the matching
 * registered callbacks. The video path customizer is held apart from the executor and stays set
 * after unbind.
 */
package camera.service;

import com.huawei.camera2.api.platform.StorageExecutor;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.utils.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StorageLocationImpl implements StorageService,
        ExecutorBinder, StorageService.StorageDeviceStatusChangedCallback,
        StorageService.CameraStoragePathChangedCallback {

    private static final String TAG = "DefaultStorageLocationService";

    /**
     * Mount and removal events go only to this list; preferred-path changes go only to
     * pathCallbacks.
     */
    private CopyOnWriteArrayList<StorageService.StorageDeviceStatusChangedCallback> deviceStatusCallbacks
            = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<StorageService.CameraStoragePathChangedCallback> pathCallbacks
            = new CopyOnWriteArrayList<>();

    private StorageService.VideoStorePathCustomizer pathCustomizer;

    /**
     * Null until bindExecutor runs and again after unbindExecutor; every executor-backed method
     * checks it before calling.
     */
    private StorageExecutor storageExecutor = null;

    @Override
    public final void updateStorageSpace(StorageExecutor.OnStorageUpdateDoneListener doneListener) {
        if (storageExecutor == null) {
            // With no executor, doneListener is never invoked, so callers waiting on it get no
            // completion signal.
            return;
        }
        storageExecutor.updateStorageSpace(doneListener);
    }

    @Override
    public final String getCameraInternalStoragePath() {
        if (storageExecutor == null) {
            return null;
        }
        return storageExecutor.getCameraInternalStoragePath();
    }

    @Override
    public final String getCameraPreferStoragePath() {
        if (storageExecutor == null) {
            return null;
        }
        return storageExecutor.getCameraPreferStoragePath();
    }

    @Override
    public final long getTotalSpace(String path) {
        if (storageExecutor == null) {
            // A return of -1 means no executor is bound; callers comparing sizes should handle
            // negative values apart from zero.
            return -1L;
        }
         return storageExecutor.getTotalSpace(path);
    }

    @Override
    public final long getAvailableSpace(String path) {
        if (storageExecutor == null) {
            return -1L;
        }
        return storageExecutor.getAvailableSpace(path);
    }

    @Override
    public final long getRemainingStorageSpaceSize() {
        if (storageExecutor == null) {
            // Unlike getTotalSpace and getAvailableSpace, the unbound fallback here is 0 rather
            // than -1.
            return 0L;
        }
         return storageExecutor.getRemainingStorageSpaceSize();
    }

    @Override
    public final boolean hasEnoughStorageSpace() {
        if (storageExecutor == null) {
            // While unbound, the service reports that there is not enough space.
            return false;
        }
        return storageExecutor.hasEnoughStorageSpace();
    }

    @Override
    public final Set<String> getCameraSdcardStoragePathSet() {
        if (storageExecutor == null) {
            // While unbound, callers receive null here, not an empty set, and must handle it.
            return null;
        }
        return storageExecutor.getCameraSdcardStoragePathSet();
    }

    @Override
    public final Set<String> getSdcardStoragePathSet() {
        if (storageExecutor == null) {
            return null;
        }
        return storageExecutor.getSdcardStoragePathSet();
    }

    @Override
    public final String getInternalStoragePath() {
        if (storageExecutor == null) {
            return null;
        }
        return storageExecutor.getInternalStoragePath();
    }

    @Override
    public final void addCameraStoragePathChangedCallback(CameraStoragePathChangedCallback callback) {
        // Null and duplicate registrations are ignored for both callback lists, so each listener
        // hears an event once.
        if (callback == null) {
            return;
        }
        if (pathCallbacks.contains(callback)) {
            return;
        }
        pathCallbacks.add(callback);
    }

    @Override
    public final void removeCameraStoragePathChangedCallback(CameraStoragePathChangedCallback callback) {
        pathCallbacks.remove(callback);
    }

    @Override
    public final void addStorageDeviceStatusChangedCallback(StorageDeviceStatusChangedCallback callback) {
        if (callback == null) {
            return;
        }
        if (deviceStatusCallbacks.contains(callback)) {
            return;
        }
        deviceStatusCallbacks.add(callback);
    }

    @Override
    public final void removeStorageDeviceStatusChangedCallback(StorageDeviceStatusChangedCallback callback) {
        deviceStatusCallbacks.remove(callback);
    }


    @Override
    public final void onStorageDeviceMounted(String path) {
        // Iterates a copy-on-write snapshot, so a listener removed during dispatch still receives
        // the current event.
        for (StorageDeviceStatusChangedCallback callback : deviceStatusCallbacks) {
            callback.onStorageDeviceMounted(path);
        }
    }

    @Override
    public final void onStorageDeviceRemoved(String path) {
        for (StorageDeviceStatusChangedCallback callback : deviceStatusCallbacks) {
            callback.onStorageDeviceRemoved(path);
        }
    }

    @Override
    public void onCameraPreferStoragePathChanged(String path) {
        for (CameraStoragePathChangedCallback callback : pathCallbacks) {
            callback.onCameraPreferStoragePathChanged(path);
        }
    }

    @Override
    public void setPathCustomizer(VideoStorePathCustomizer customizer) {
        // Passing null clears the customizer.
        this.pathCustomizer = customizer;
    }

    @Override
    public VideoStorePathCustomizer getPathCustomizer() {
        return pathCustomizer;
    }

    @Override
    public void bindExecutor(Object executor) {
        // The cast throws ClassCastException unless the executor implements StorageExecutor;
        // because the assignment comes after it, the field then keeps its previous value.
        StorageExecutor proxy = (StorageExecutor) executor;
        Log.info(TAG, "StorageLocationExtension bindExecutor");
        this.storageExecutor = proxy;
    }

    @Override
    public void unbindExecutor() {
        Log.info(TAG, "StorageLocationExtension unbindExecutor");
        storageExecutor = null;
    }
}
