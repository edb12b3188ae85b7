package com.huawei.camera2.api.platform.service;

/**
 * DownloadProgressListener.
 */
public interface DownloadProgressListener {
    /**
     * onFail.
     */
    void onFail();

    /**
     * onSuccess.
     */
    void onSuccess();

    /**
     * update.
     * @param curSize size
     * @param totalSize size
     */
    void update(long curSize, long totalSize);
}
