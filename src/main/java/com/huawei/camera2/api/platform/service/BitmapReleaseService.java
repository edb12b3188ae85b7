package com.huawei.camera2.api.platform.service;

/**
 * To release the temporary bitmap between main and sub thread.
 */
public interface BitmapReleaseService {
    /**
     * add the callback of bitmap release.
     * @param callback the bitmap release callback.
     */
    void addCallback(BitmapReleaseCallback callback);

    /**
     * remove the callback of bitmap release.
     * @param callback the bitmap release callback.
     */
    void removeCallback(BitmapReleaseCallback callback);

    /**
     * BitmapReleaseCallback.
     */
    abstract class BitmapReleaseCallback {
        /**
         * If you want to release the temporary bitmap, do it here.
         */
        public void release() {
        }
    }
}
