package com.huawei.camera2.api.platform.service;

/**
 * prefer storage location service.
 */


public interface PreferStorageService {
    /**
     * Add a callback which gets called when storage location changed.
     * @param callback The callback {@link PreferStorageChangedCallback}.
     */
    void addCallback(PreferStorageChangedCallback callback);

    /**
     * Remove a callback which gets called when storage location changed.
     * @param callback The callback {@link PreferStorageChangedCallback}.
     */
    void removeCallback(PreferStorageChangedCallback callback);

    /**
     * Storage location changed callback for components.
     */
    abstract class PreferStorageChangedCallback {
        /**
         * Called when storage location changed.
         * @param prefer The storage location after changed.
         */
        public abstract void onPreferStorageChanged(boolean prefer);
    }
}
