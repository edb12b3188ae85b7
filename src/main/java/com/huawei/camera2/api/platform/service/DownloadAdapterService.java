package com.huawei.camera2.api.platform.service;

/**
 * DownloadAdapterService.
 */
public interface DownloadAdapterService {

    /**
     * Download callback.
     * @param material material
     * @param downloadProgressListener listener
     */
    void downloadItem(Object material, DownloadProgressListener downloadProgressListener);
}
