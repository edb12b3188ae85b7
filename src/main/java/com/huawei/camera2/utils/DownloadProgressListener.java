package com.huawei.camera2.utils;

/**
 *user interface to update download progress
 */
public
interface DownloadProgressListener {
    /**
     * Reports progress as the position so far against the total size.
     */
    void update(long pos, long total);

    void onSuccess();

    void onFail();
}
