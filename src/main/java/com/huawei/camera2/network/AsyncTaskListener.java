/*
 * Callbacks through which an asynchronous text download reports progress, result, cancellation or
 * failure.
 */
package com.huawei.camera2.network;

public interface AsyncTaskListener {
    void onDwonloadProgress(int progress);

    void onDownloadFinished(String content);

    void onCancel();

    void readContentFailed();
}
